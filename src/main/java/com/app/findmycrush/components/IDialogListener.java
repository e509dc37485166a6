package com.app.findmycrush.components;

/**
 * Callbacks a dialog uses to report a confirmed reason or a cancellation.
 */
public interface IDialogListener {
    void accept(String reason);
    void cancel();
}
