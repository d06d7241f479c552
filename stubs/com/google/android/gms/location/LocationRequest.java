// Stand-in for Google Play services' client API (com.google.android.gms.location.LocationRequest):
// these machines lack Play services. It holds how often fixes may come; every request listens to
// the GPS and network providers, whatever the priority.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval = Long.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * The shortest time between two fixes, handed to the LocationManager as its minTime.
     */
    long minTime() {
        return Math.min(interval, fastestInterval);
    }
}
