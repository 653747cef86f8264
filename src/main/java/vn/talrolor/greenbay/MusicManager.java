/*
 * Holds one shared MediaPlayer and two flags in static fields, so every screen drives the same
 * music. Screens call iAmBack on resume and iAmOut on pause; keepOn marks the next pause as an
 * in-app move, and paused overrides resuming until iAmResume.
 */
package vn.talrolor.greenbay;

import android.media.MediaPlayer;

/**
 * The app's looped background music. It plays while a screen of the app is shown, stops when the
 * app is left, and keeps playing across screen changes announced by keepMusicOn().
 */
public class MusicManager {
    private static MediaPlayer player;
    /**
     * Lasts for a single iAmOut, which always clears it.
     */
    private static boolean keepOn;
    /**
     * Set by iAmPause and cleared by iAmResume or iAmIn; while it is true iAmBack starts nothing.
     */
    private static boolean paused;

    /**
     * Starts the music when the app starts. MediaPlayer.create returns null when the sound can't be
     * played, and the app then runs without music.
     */
    public static void iAmIn() {
        if (player != null) {
            // Releasing an earlier player first means a second call never leaves two players
            // playing.
            player.release();
        }
        keepOn = false;
        paused = false;
        player = MediaPlayer.create(GreenBayApplication.getInstance(), R.raw.music);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    /**
     * The next screen pause is an in-app move and leaves the music on.
     */
    public static void keepMusicOn() {
        keepOn = true;
    }

    /**
     * A screen of the app is shown: music that iAmPause() did not pause plays.
     */
    public static void iAmBack() {
        if (player != null && !paused && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * A screen of the app is left: the music pauses unless keepMusicOn() was called before.
     */
    public static void iAmOut() {
        if (!keepOn && player != null && player.isPlaying()) {
            player.pause();
        }
        // Cleared even when nothing was paused, so a keepMusicOn call never carries past the next
        // screen pause.
        keepOn = false;
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Pauses the music until iAmResume(), whatever screen is shown meanwhile.
     */
    public static void iAmPause() {
        paused = true;
        if (isPlaying()) {
            player.pause();
        }
    }

    public static void iAmResume() {
        paused = false;
        iAmBack();
    }
}
