// Stand-in for Google Maps' VisibleRegion: Google Maps runs in Google Play services and on
// Google's servers, which these machines lack. It holds the bounds of the visible map.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
