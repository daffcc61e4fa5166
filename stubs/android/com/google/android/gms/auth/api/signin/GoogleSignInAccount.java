// A stand-in for Google Sign-In's account (sign-in service), which cannot be reached here.
// It is the account handed in through the stand-in sign-in screen's result. Minified names:
// a() is the e-mail, b() the display name ("" when none was handed in), c() the photo Uri.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName == null ? "" : displayName;
        this.photoUrl = photoUrl;
    }

    public String a() {
        return email;
    }

    public String b() {
        return displayName;
    }

    public Uri c() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
