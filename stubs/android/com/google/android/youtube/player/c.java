// A stand-in for the YouTube Android player (a video service), which cannot be reached here,
// under the minified names ProductActivity uses: c is the player, whose a(videoId) cues a video;
// a_2 is the initialisation listener.
package com.google.android.youtube.player;

public interface c {

    void a(String videoId);

    interface a_2 {
        void a(c player, boolean wasRestored);
    }
}
