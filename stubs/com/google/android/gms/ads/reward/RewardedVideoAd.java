// Stand-in for Google Mobile Ads' RewardedVideoAd: these machines lack Google's ad service. A load
// completes later on the main thread (or fails with error 3 while MobileAds.setLoadsFail(true));
// show() hands out the reward and reports the video closed at once.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd() {}

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        MobileAds.post(() -> {
            if (MobileAds.loadsFail()) {
                listener.onRewardedVideoAdFailedToLoad(3);
            } else {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        }
    }
}
