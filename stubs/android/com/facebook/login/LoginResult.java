// A stand-in for the Facebook SDK's login result (sign-in service), which cannot be reached here.
// a() is the access token under its minified name.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken a() {
        return accessToken;
    }
}
