// Stand-in for Google Play services' client API (com.google.android.gms.common.api.PendingResult):
// these machines lack Play services. It holds an answer already worked out and hands it to the
// callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Posts the result to the callback on the main looper, never from inside this call.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
