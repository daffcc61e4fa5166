// A stand-in for the Facebook SDK's set-up (sign-in service), which cannot be reached here.
// It keeps the application id and context that the app hands in; nothing is sent anywhere.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Sets the application id. */
    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    /** Initialises the SDK with the application's context. */
    public static void sdkInitialize(Context context) {
        // Only keeps the context here; the SDK's sdkInitialize also loads its settings.
        applicationContext = context.getApplicationContext();
    }
}
