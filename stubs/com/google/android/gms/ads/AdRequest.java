// Stand-in for Google Mobile Ads' AdRequest: these machines lack Google's ad service. It carries
// nothing; the stand-in ads only need one to load.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
