// A stand-in for Google Play services' connection result (sign-in service), which cannot be
// reached here. The stand-in client never fails to connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
