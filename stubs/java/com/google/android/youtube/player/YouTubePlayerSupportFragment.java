// Stand-in for the YouTube player fragment: a plain player view that shows the video id it was asked to cue.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment {
    private YouTubePlayer.OnInitializedListener listener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView player = new TextView(getContext());
        player.setPadding(24, 24, 24, 24);
        listener.onInitializationSuccess(new YouTubePlayer.Provider() { },
                videoId -> player.setText("YouTube video " + videoId), false);
        return player;
    }
}
