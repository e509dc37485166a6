/*
 * The three colours that a status icon can show.
 */
package com.app.findmycrush.core;

public enum StatusIcon {
    GREEN,
    RED,
    ORANGE
}
