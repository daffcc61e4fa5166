// A stand-in for the YouTube Android player fragment (a video service), which cannot be reached
// here. It plays nothing: it shows the id of the video that was cued.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView screen;
    private String videoId;

    /**
     * The key is ignored and the listener is called before this returns; YouTube's fragment
     * initializes asynchronously.
     */
    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String id) {
                videoId = id;
                show();
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        show();
        return screen;
    }

    private void show() {
        if (screen != null) {
            screen.setText(videoId == null ? "No video" : "Video " + videoId + " (the player is unavailable here)");
        }
    }
}
