// Stand-in for Google Play services' client API (com.google.android.gms.common.ConnectionResult):
// these machines lack Play services. It carries the error code of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
