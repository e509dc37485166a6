/*
 * Builds a non-cancelable, untitled dialog in code: a horizontal row holding a spinner and a text
 * label. Callers can replace the label later through setText.
 */
package com.app.findmycrush.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Plain blocking progress dialog: a spinner next to a short message, built in code.
 */
public class LoadingBar extends Dialog {

    private TextView text;

    public LoadingBar(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);
        // 16 dp converted to pixels; at density 2.0 this is 32, used for the outer padding and the
        // gap before the label.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        text.setText("Loading...");
        layout.addView(text);
        setContentView(layout);
    }

    public void setText(String message) {
        text.setText(message);
    }
}
