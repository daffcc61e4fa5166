// A stand-in for the YouTube Android player (a video service), which cannot be reached here:
// cueVideo(videoId) cues a video; OnInitializedListener hears that the player is ready.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
    }
}
