/*
 * The choices a navigation menu offers, from HOME through SIGN_OUT.
 */
package com.app.findmycrush.core;

public enum  Menu {
    HOME,
    CONVERSATION,
    USER_PROFILE,
    VISITOR,
    SHARE,
    SIGN_OUT
}
