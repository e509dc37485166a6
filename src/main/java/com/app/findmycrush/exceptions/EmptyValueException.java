/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package com.app.findmycrush.exceptions;

public class EmptyValueException extends Exception {
    public EmptyValueException() {
    }

    public EmptyValueException(String message) {
        super(message);
    }
}
