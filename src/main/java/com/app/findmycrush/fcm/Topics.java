package com.app.findmycrush.fcm;

/**
 * FCM topics the app can subscribe to or unsubscribe from.
 */

public enum Topics {
    /**
     * Constant names are used directly as FCM topic names.
     */
    SHOW_AD_IMMEDIATE,
    UPDATE_APP_ALERT,
    NEW_JOINEE,
    VERIFY_MOBILE,
    UPLOAD_PROFILE_PIC,
}
