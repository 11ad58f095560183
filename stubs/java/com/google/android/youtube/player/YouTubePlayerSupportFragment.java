package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the YouTube player fragment (not served; the player needs the YouTube app's
 * service, which is not rebuilt). It shows nothing, and initialize reports at once that the
 * service is missing, as the player does on a device without it.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
