// A stand-in for Google Play services' result callback (sign-in service), which cannot be reached here.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
