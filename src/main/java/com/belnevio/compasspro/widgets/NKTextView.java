/*
 * A text view that reads an optional font name from the ttf_name XML attribute and applies the
 * typeface that Typefaces.get returns for it. Only the XML-inflation constructor is provided.
 */
package com.belnevio.compasspro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belnevio.compasspro.R;
import com.belnevio.compasspro.utils.Typefaces;

public class NKTextView extends AppCompatTextView {

    String ttfName;

    public NKTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attributeSet, R.styleable.NKTextView);
            // Stays null when the attribute is absent.
            ttfName = a.getString(R.styleable.NKTextView_ttf_name);
        } finally {
            if (a != null) {
                // Recycling in finally returns the TypedArray to the system even if reading the
                // attribute throws.
                a.recycle();
            }
        }
        init();
    }

    private void init() {
        setTypeface(Typefaces.get(getContext(), ttfName));
    }
}
