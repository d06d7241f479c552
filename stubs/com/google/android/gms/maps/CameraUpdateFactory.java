// Stand-in for Google Maps' CameraUpdateFactory: Google Maps runs in Google Play services and on
// Google's servers, which these machines lack. It makes the camera updates GoogleMap.animateCamera
// applies: one zoom level in or out, or a new target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, 0, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, 0, -1);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, 0);
    }
}
