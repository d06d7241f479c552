// Stand-in for Google Maps' OnMapReadyCallback: Google Maps runs in Google Play services and on
// Google's servers, which these machines lack. SupportMapFragment.getMapAsync calls it with the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
