/*
 * Checks the walkthrough screen. Its VideoView plays video.mp4 from the app's root directory with
 * a media controller, while the music is paused. Closing the screen resumes the music only if it
 * was playing beforehand. A missing video leads back to the home screen through the reload prompt.
 */
package vn.talrolor.greenbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughTest {
    private final AppHost host = new AppHost();
    private final GreenBayApplication app = GreenBayApplication.getInstance();

    @Test
    public void videoPlaysWithTheMusicPausedAndResumedOnCloseOnlyIfItWasPlaying() throws Exception {
        // Media info plus a second onCreate make the music playable before launch, as in
        // MusicManagerTest.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.onCreate();
        HomePageTest.contentZipOnDisk();
        host.launchApp(AppHost.STORAGE);
        host.tap("WalkThrough");
        ActivityWalkThrough walkThrough = (ActivityWalkThrough) host.top();
        VideoView video = walkThrough.findViewById(R.id.activity_walkthrough_video);
        assertEquals(app.getRootDirectory().getPath() + "/video.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // mMediaController is the private field where VideoView keeps its controller; it is read
        // by reflection because VideoView offers no getter for it.
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
        assertFalse(MusicManager.isPlaying());

        walkThrough.finish();
        // After settle the finished screen is destroyed, and the music paused for the video is
        // playing again.
        host.settle();
        assertTrue(walkThrough.isDestroyed());
        assertTrue(MusicManager.isPlaying());

        // With the music paused by iAmPause before the video opens, closing the video must leave
        // it off.
        MusicManager.iAmPause();
        host.tap("WalkThrough");
        host.top().finish();
        host.settle();
        assertFalse(MusicManager.isPlaying());
    }

    @Test
    public void missingVideoOffersTheDownloadAgain() throws Exception {
        host.launchApp();
        host.tap("WalkThrough");
        // The plain launchApp puts no content on disk, which gives the missing-video case.
        assertFalse(new File(app.getRootDirectory(), "video.mp4").exists());
        assertEquals(GreenBayApplication.DATA_MISS, app.getCheckData());
        assertTrue(host.screen().contains("Dữ liệu không tồn tại. Bạn có muốn tải lại dữ liệu không?"));
        host.tap("Đồng ý");
        assertTrue(host.top() instanceof ActivityHomePage);
    }
}
