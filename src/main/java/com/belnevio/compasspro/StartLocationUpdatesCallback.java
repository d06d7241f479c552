/*
 * Hands the outcome of a location-updates request to handleStartLocationUpdatesResult on the
 * MainActivity given at construction.
 */
package com.belnevio.compasspro;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class StartLocationUpdatesCallback implements ResultCallback {
    private final MainActivity activity;

    StartLocationUpdatesCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Result result) {
        // The raw callback type admits any Result, but the cast requires a Status, or it throws
        // ClassCastException.
        activity.handleStartLocationUpdatesResult((Status) result);
    }
}
