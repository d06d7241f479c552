// Stand-in for Google Maps' MapsInitializer: Google Maps runs in Google Play services and on
// Google's servers, which these machines lack. The stand-in map needs no set-up, so it does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
