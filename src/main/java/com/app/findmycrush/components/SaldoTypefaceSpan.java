package com.app.findmycrush.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws its text with a given Typeface, such as one loaded from assets.
 */
public class SaldoTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * The family only reaches TypefaceSpan. Drawing and measuring both use the given typeface
     * instead.
     */
    public SaldoTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
    }

    /**
     * Measuring with the same typeface keeps text widths in line with what is drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
