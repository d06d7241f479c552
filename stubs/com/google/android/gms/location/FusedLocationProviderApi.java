// Stand-in for Google Play services' client API
// (com.google.android.gms.location.FusedLocationProviderApi): these machines lack Play services.
// It hands on to Android's LocationManager: the GPS and network providers' fixes go to the app's
// LocationListener on the main thread, and the last known fix is the newer of theirs.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The LocationManager listener forwarding to each app listener. */
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers on every GPS or network provider the LocationManager has, replacing an earlier
     * request of the same listener. A missing location permission leaves that provider out.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        LocationManager manager = LocationServices.locationManager(client);
        removeUpdates(manager, listener);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        forwarders.put(listener, forwarder);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                try {
                    manager.requestLocationUpdates(provider, request.minTime(), 0f, forwarder, Looper.getMainLooper());
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        removeUpdates(LocationServices.locationManager(client), listener);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    /**
     * The newest (by time) of the GPS and network providers' last known fixes, or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = LocationServices.locationManager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return newest;
    }

    private void removeUpdates(LocationManager manager, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }
}
