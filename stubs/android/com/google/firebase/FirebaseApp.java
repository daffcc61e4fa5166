// A stand-in for Firebase's app set-up (a messaging service), which cannot be reached here.
// It only records that the app was set up; nothing is contacted.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private FirebaseApp() {
    }

    /** Sets Firebase up once for the application. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here; Firebase gives null when the resources hold no options.
        if (apps.isEmpty()) {
            apps.add(new FirebaseApp());
        }
        return apps.get(0);
    }

    /** The apps set up so far: none before initializeApp. */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }
}
