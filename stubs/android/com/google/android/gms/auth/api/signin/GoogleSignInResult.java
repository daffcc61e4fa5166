// A stand-in for Google Sign-In's result (sign-in service), which cannot be reached here.
// Callers use both the plain and the minified names: c() is isSuccess(), a() getSignInAccount().
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public boolean c() {
        return isSuccess();
    }

    public GoogleSignInAccount a() {
        return getSignInAccount();
    }
}
