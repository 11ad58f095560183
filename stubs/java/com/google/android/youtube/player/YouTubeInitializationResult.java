package com.google.android.youtube.player;

/** Stand-in for the YouTube player API (not served): why a player could not be had. */
public enum YouTubeInitializationResult {
    /** The YouTube service that plays the videos is not on this device. */
    SERVICE_MISSING
}
