package com.belnevio.compasspro;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps MainActivity's interstitial loaded: a failed load is retried after a delay, and a closed ad
 * is followed by loading the next one.
 */
final class MainActivityAdListener extends AdListener {
    static final long RETRY_DELAY_MS = 30000;

    private final InterstitialAd interstitialAd;
    private final Handler handler = new Handler(Looper.getMainLooper());

    MainActivityAdListener(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        handler.postDelayed(new MainActivityAdFailedTask(this), RETRY_DELAY_MS);
    }

    void handleAdFailedToLoad() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onAdClosed() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
