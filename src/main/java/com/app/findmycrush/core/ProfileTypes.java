/*
 * Profile field keys, whose toString names UserAboutList stores as row types.
 */
package com.app.findmycrush.core;

public enum ProfileTypes {
    FIRST_NAME,
    LAST_NAME,
    GENDER,
    ABOUTME,
    EDUCATION,
    PROFESSION,
    DRINKING,
    SMOKING,
    EATINGHABIT,
    ETHNTICITY,
    STUDIES
}
