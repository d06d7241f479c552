package com.belnevio.compasspro.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures with a given Typeface. Bold or italic asked for by the
 * text but missing from the typeface is faked. A null typeface leaves the paint's own.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface type;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (type == null) return;
        Typeface old = paint.getTypeface();
        int fake = (old == null ? 0 : old.getStyle()) & ~type.getStyle();
        if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        paint.setTypeface(type);
    }
}
