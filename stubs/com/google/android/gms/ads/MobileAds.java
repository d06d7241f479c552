// Stand-in for Google Mobile Ads' MobileAds: these machines lack Google's ad service. It hands out
// rewarded-video ads, posts ad results to the main thread, and holds the test-only switch that makes
// every later load fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static boolean loadsFail;

    private MobileAds() {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** Stand-in only, for tests: while true, loads report error 3 (no fill) instead of an ad. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public static boolean loadsFail() {
        return loadsFail;
    }

    /** Runs the result of a load later on the main thread, never inside loadAd. */
    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
