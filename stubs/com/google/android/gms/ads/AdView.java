// Stand-in for Google Mobile Ads' banner AdView: these machines lack Google's ad service. It is a
// plain view with the word "Ad" on it; loadAd does nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {}
}
