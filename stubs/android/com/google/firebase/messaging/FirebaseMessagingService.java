// A stand-in for Firebase Cloud Messaging's service (a messaging service), which cannot be reached
// here: the app's subclass, declared in the manifest for com.google.firebase.MESSAGING_EVENT, gets
// onNewToken when the device has a push token and onMessageReceived for each message, on a worker
// thread, as the real service calls them. Nothing delivers either here but the caller's own code.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
