// A stand-in for Firebase Cloud Messaging (a messaging service), which cannot be reached here,
// under the minified names MainActivity uses: a() is getInstance(), a(topic) subscribeToTopic.
// No message service is contacted, so no message ever arrives.
package com.google.firebase.messaging;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(String topic) {
    }
}
