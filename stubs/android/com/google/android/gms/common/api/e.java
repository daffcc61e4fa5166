// A stand-in for Google Play services' API client (sign-in service), which cannot be reached here,
// under the minified name MainActivity uses: c is its connection-failed listener, whose a(...)
// takes the connection result (common.a_2).
package com.google.android.gms.common.api;

public abstract class e {

    public interface c {
        void a(com.google.android.gms.common.a_2 connectionResult);
    }
}
