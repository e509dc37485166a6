/*
 * Two kinds of account a user can sign in with.
 */
package com.app.findmycrush.core;

public enum AccountType {
    FACEBOOK,
    GOOGLE
}
