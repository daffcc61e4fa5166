// A stand-in for the Facebook SDK (sign-in service), which cannot be reached here: the static
// getter of the signed-in account, under the minified name its callers use.
package com.facebook;

public final class w {

    private w() {
    }

    /** The account signed in through the stand-in login, or null. */
    public static AccessToken a() {
        return AccessToken.current;
    }
}
