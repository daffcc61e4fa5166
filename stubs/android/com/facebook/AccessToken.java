// A stand-in for the Facebook SDK's access token (sign-in service), which cannot be reached here.
// It carries the account handed in by the stand-in login screen's result.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    /** The account signed in now; cleared by LoginManager's log-out. */
    static AccessToken current;

    final Bundle account;

    /** Sets the signed-in account (null: logged out). */
    public static void setCurrent(AccessToken token) {
        current = token;
    }

    /** The account signed in through the stand-in login, or null. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public AccessToken(Bundle account) {
        this.account = new Bundle(account);
    }
}
