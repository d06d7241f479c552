// Stand-in for Google Play services' client API (com.google.android.gms.common.api.Result): these
// machines lack Play services. It is the answer a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
