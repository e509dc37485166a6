/*
 * Gender values. ALL is the selected-gender default that FMCDB stores.
 */
package com.app.findmycrush.core;

public enum Gender {
    MALE,
    FEMALE,
    ALL
}
