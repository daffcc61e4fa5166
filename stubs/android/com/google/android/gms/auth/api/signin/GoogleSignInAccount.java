// A stand-in for Google Sign-In's account (sign-in service), which cannot be reached here.
// It is the account handed in through the stand-in sign-in screen's result. The display name
// is "" when none was handed in.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        // A missing name becomes empty here, whereas Google's getDisplayName returns null.
        this.displayName = displayName == null ? "" : displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
