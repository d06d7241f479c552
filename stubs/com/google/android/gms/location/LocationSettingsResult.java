// Stand-in for Google Play services' client API
// (com.google.android.gms.location.LocationSettingsResult): these machines lack Play services. It
// carries the Status of a settings check (a LocationSettingsStatusCodes code).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {
    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
