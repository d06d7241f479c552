// Stand-in for Google Mobile Ads' AdListener: these machines lack Google's ad service. The
// stand-in ads report their events here; every method does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
