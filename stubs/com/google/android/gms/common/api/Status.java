// Stand-in for Google Play services' client API (com.google.android.gms.common.api.Status): these
// machines lack Play services. It carries a status code (0 is success) and, for unmet location
// settings, opens the system's location settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /**
     * Opens the location settings screen; its answer comes back to the activity's
     * onActivityResult under requestCode.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
