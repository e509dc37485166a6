/*
 * Radio button that always uses the bundled Quicksand-Regular font. setTypeface ignores its
 * argument and loads that asset again on every call, so whatever typeface a caller passes is
 * replaced.
 */
package com.app.findmycrush.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class SaldoRadioButton extends AppCompatRadioButton {
    public SaldoRadioButton(Context context) {
        super(context);
    }

    public SaldoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaldoRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Quicksand-Regular.ttf"));
    }
}
