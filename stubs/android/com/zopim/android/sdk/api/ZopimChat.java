// A stand-in for the Zopim live chat SDK (a chat service), which cannot be reached here.
package com.zopim.android.sdk.api;

public final class ZopimChat {

    private ZopimChat() {
    }

    /** Would set the chat account up; no chat service can be contacted here. */
    public static void init(String key) {
    }
}
