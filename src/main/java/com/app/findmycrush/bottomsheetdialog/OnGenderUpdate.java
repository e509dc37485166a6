/*
 * Callbacks from the basic profile sheet: submitted JSON, cancel, and sheet shown.
 */
package com.app.findmycrush.bottomsheetdialog;

public interface OnGenderUpdate {
    void onUpdate(String request);
    void onDismiss();
    void onCancelProgress();
}
