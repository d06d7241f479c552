// Stand-in for Google Maps' CameraUpdate: Google Maps runs in Google Play services and on Google's
// servers, which these machines lack. It is a camera change made by CameraUpdateFactory: a new
// target and zoom, or a zoom step around the current target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** New target and zoom, or null to keep the target and add zoomStep to the zoom. */
    private final LatLng target;
    private final float zoom;
    private final float zoomStep;

    CameraUpdate(LatLng target, float zoom, float zoomStep) {
        this.target = target;
        this.zoom = zoom;
        this.zoomStep = zoomStep;
    }

    /** The camera after this update (zoom not yet clamped). */
    CameraPosition apply(CameraPosition camera) {
        return target != null ? new CameraPosition(target, zoom) : new CameraPosition(camera.target, camera.zoom + zoomStep);
    }
}
