// Stand-in for Google Maps' UiSettings: Google Maps runs in Google Play services and on Google's
// servers, which these machines lack. The stand-in map draws no compass or buttons and takes no
// gestures, so the flags the app sets change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
