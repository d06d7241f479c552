// Stand-in for Google Maps' Projection: Google Maps runs in Google Play services and on Google's
// servers, which these machines lack. It computes the region the map view shows from the view's
// size and the camera, in Web Mercator with 256-dp tiles (world width = 256 * 2^zoom dp).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final View view;
    private final CameraPosition camera;

    Projection(View view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    /** The bounds of the view, with the camera target at its centre and north up. */
    public VisibleRegion getVisibleRegion() {
        float density = view.getResources().getDisplayMetrics().density;
        double halfWidth = view.getWidth() / density / 2;
        double halfHeight = view.getHeight() / density / 2;
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        LatLng southwest = new LatLng(latitude(y + halfHeight, world), (x - halfWidth) / world * 360 - 180);
        LatLng northeast = new LatLng(latitude(y - halfHeight, world), (x + halfWidth) / world * 360 - 180);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Latitude of the Mercator y (0 at the top of the world, world at the bottom). */
    private static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }
}
