// A stand-in for Firebase Cloud Messaging (a messaging service), which cannot be reached here.
// No message service is contacted, so no message ever arrives.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here; Firebase subscribes, returning a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}
