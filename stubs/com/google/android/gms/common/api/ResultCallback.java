// Stand-in for Google Play services' client API (com.google.android.gms.common.api.ResultCallback):
// these machines lack Play services. It receives a PendingResult's answer on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
