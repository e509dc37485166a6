/*
 * Text view that applies Utils.getTypeface, chosen from its XML attributes, in the two
 * constructors that take attributes; one built with only a context keeps the default typeface.
 */
package com.app.findmycrush.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.findmycrush.Utils;

public class SaldoTextView extends AppCompatTextView {
    public SaldoTextView(Context context) {
        super(context);

    }

    public SaldoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getTypeface(context, attrs));
    }

    public SaldoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Utils.getTypeface(context, attrs));
    }
}
