// A stand-in for Google Play services' call status (sign-in service), which cannot be reached here.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 16;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only 0 succeeds; Google's counts negative codes too.
        return statusCode == SUCCESS;
    }
}
