/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package com.app.findmycrush.exceptions;

public class LengthExceedExption extends Exception {
    public LengthExceedExption() {
    }

    public LengthExceedExption(String message) {
        super(message);
    }
}
