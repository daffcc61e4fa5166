// A stand-in for Google Play services' connection result (sign-in service), which cannot be
// reached here, under the minified name MainActivity's listener takes. None is ever made.
package com.google.android.gms.common;

public final class a_2 {

    private a_2() {
    }
}
