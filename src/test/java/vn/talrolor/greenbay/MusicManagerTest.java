/*
 * Checks MusicManager's playback state as AppHost launches the app and taps labelled views under
 * Robolectric. Because of the setup below, each test starts from a freshly recreated application
 * whose music can actually play.
 */
package vn.talrolor.greenbay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
    private final AppHost host = new AppHost();

    /**
     * Gives the music media info, then starts the app again so that it plays.
     */
    @Before
    public void startWithPlayableMusic() {
        // Every data source gets a 60000 ms duration and a 0 ms preparation delay. Without media
        // info, Robolectric's shadow player cannot accept a data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        GreenBayApplication.getInstance().onCreate();
    }

    @Test
    public void musicPlaysAcrossScreensAndPausesWhileTheAppIsLeft() throws Exception {
        host.launchApp();
        assertTrue(MusicManager.isPlaying());
        host.tap("Tham quan ảo");
        assertTrue(MusicManager.isPlaying());

        ActivityController<? extends Activity> tour = host.screens.peek();
        // keepMusicOn covers exactly one following pause. The first tour.pause() keeps the music
        // on, the pause after resume() stops it, and resume() starts it again.
        MusicManager.keepMusicOn();
        tour.pause();
        assertTrue(MusicManager.isPlaying());
        tour.resume().pause();
        assertFalse(MusicManager.isPlaying());
        tour.resume();
        assertTrue(MusicManager.isPlaying());
    }

    @Test
    public void musicPausedByIAmPauseStaysPausedUntilIAmResume() throws Exception {
        host.launchApp();
        // Once iAmPause is called, moving to another screen and back must not restart the music.
        MusicManager.iAmPause();
        host.tap("Giới thiệu");
        host.tap("Quay lại");
        assertFalse(MusicManager.isPlaying());
        MusicManager.iAmResume();
        assertTrue(MusicManager.isPlaying());
    }
}
