// Stand-in for Google Play services' client API (com.google.android.gms.common.ConnectionResult):
// these machines lack Play services. It carries the error code of a failed
// connection; the stand-in client never fails one, so none is made.
package com.google.android.gms.common;

public class ConnectionResult {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
