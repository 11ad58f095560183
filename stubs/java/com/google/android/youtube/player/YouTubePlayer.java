package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player API (not served by any registry; the player needs the YouTube
 * app's service, which is not rebuilt). Only the members the app calls; the player fragment of
 * this stand-in never hands out a player.
 */
public interface YouTubePlayer {
    /** Releases the player. */
    void a();

    /** Cues a video by its id. */
    void b(String videoId);

    /** Enters or leaves full screen. */
    void c(boolean fullscreen);

    /** Loads and plays a video by its id. */
    void d(String videoId);

    /** Whether a video is playing. */
    boolean e();

    /** Adds full-screen control flags. */
    void h(int flags);

    void pause();

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    enum PlayerStyle {
        DEFAULT
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    /** What initializes players: the player fragment. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
