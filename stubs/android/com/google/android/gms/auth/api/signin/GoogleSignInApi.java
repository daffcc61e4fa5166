// A stand-in for Google Sign-In's API (sign-in service), which cannot be reached here.
// Signing in starts the stand-in SignInActivity; the account comes from the result Intent it
// returns (SignInActivity's extras), and with none the sign-in is cancelled. The account signed
// in last is kept for silent sign-in until sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /**
     * Held in memory only, so a new process starts signed out; Google Sign-In keeps the last
     * account on the device across restarts.
     */
    private static GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInActivity.EXTRA_EMAIL)) {
            return new GoogleSignInResult(null, new Status(Status.CANCELED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInActivity.EXTRA_NAME), data.getStringExtra(SignInActivity.EXTRA_PHOTO_URL));
        signedIn = account;
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInResult result = signedIn != null
                ? new GoogleSignInResult(signedIn, new Status(Status.SUCCESS))
                : new GoogleSignInResult(null, new Status(Status.SIGN_IN_REQUIRED));
        return new OptionalPendingResult<>(result);
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new OptionalPendingResult<>(new Status(Status.SUCCESS));
    }
}
