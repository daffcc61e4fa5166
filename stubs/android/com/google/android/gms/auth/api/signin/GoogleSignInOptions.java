// A stand-in for Google Sign-In's options (sign-in service), which cannot be reached here.
// Minified names: f is DEFAULT_SIGN_IN; the Builder's b() asks for the e-mail (the stand-in
// account always has the e-mail it was handed), d() builds.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
