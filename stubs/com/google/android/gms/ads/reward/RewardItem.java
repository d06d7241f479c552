// Stand-in for Google Mobile Ads' RewardItem: these machines lack Google's ad service. It is the
// reward a stand-in rewarded video hands out.
package com.google.android.gms.ads.reward;

public class RewardItem {
    RewardItem() {
    }
}
