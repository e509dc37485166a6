/*
 * Two display lengths for an in-app alert, mapped to milliseconds elsewhere.
 */
package com.app.findmycrush.alerter;

public enum Duration {
    LONG,SHORT;
}
