package com.app.findmycrush.bottomsheetdialog;

/**
 * Callbacks from BasicProfileSheetDialogFragment; onUpdate gets a JSON string holding gender and
 * dob.
 */
public interface OnGenderUpdate {
    void onUpdate(String gender);
    void onDismiss();
    void onCancelProgress();
}
