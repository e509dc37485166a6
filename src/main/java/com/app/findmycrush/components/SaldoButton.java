/*
 * Button that takes its typeface from Utils.getTypeface, based on its XML attributes, and shows
 * text as typed instead of all caps. The constructor that takes only a context skips both and
 * keeps the theme defaults.
 */
package com.app.findmycrush.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.app.findmycrush.Utils;

public class SaldoButton extends AppCompatButton {
    public SaldoButton(Context context) {
        super(context);
    }

    public SaldoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getTypeface(context, attrs));
        setAllCaps(false);
    }

    public SaldoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Utils.getTypeface(context, attrs));
        setAllCaps(false);
    }
}
