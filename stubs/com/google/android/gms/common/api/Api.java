// Stand-in for Google Play services' client API (com.google.android.gms.common.api.Api): these
// machines lack Play services. It names an API handed to GoogleApiClient.Builder.addApi; the
// stand-in client needs nothing more from it.
package com.google.android.gms.common.api;

public final class Api {
}
