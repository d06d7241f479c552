// Stand-in for Google Mobile Ads' RewardedVideoAdListener: these machines lack Google's ad service.
// The stand-in RewardedVideoAd reports its events here.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
