// Stand-in for Google Play services' client API
// (com.google.android.gms.location.LocationSettingsRequest): these machines lack Play services. It
// is what SettingsApi.checkLocationSettings is asked about; the check only looks at whether a
// location provider is on, so the requests added are not kept.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }

    private LocationSettingsRequest() {
    }
}
