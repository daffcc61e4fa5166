// A stand-in for the Facebook SDK's set-up (sign-in service), which cannot be reached here,
// under the minified name some callers use; it hands on to FacebookSdk.
package com.facebook;

import android.content.Context;

public final class m {

    private m() {
    }

    public static void a(String appId) {
        FacebookSdk.a(appId);
    }

    public static void a(Context context) {
        FacebookSdk.a(context);
    }
}
