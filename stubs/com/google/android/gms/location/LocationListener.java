// Stand-in for Google Play services' client API (com.google.android.gms.location.LocationListener):
// these machines lack Play services. It receives the fixes FusedLocationApi forwards from Android's
// LocationManager, on the main thread.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
