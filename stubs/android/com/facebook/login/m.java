// A stand-in for the Facebook SDK's login manager (sign-in service), which cannot be reached here,
// under the minified name some callers use; it hands on to LoginManager.
package com.facebook.login;

public final class m {

    private m() {
    }

    public static LoginManager a() {
        return LoginManager.getInstance();
    }
}
