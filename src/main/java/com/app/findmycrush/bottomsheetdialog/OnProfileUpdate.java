/*
 * Receives an edited profile value together with the type string it belongs to.
 */
package com.app.findmycrush.bottomsheetdialog;

public interface OnProfileUpdate {
    void onUpdate(String value, String type);
}
