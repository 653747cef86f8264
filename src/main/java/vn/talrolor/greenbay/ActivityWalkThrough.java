/*
 * Plays the walkthrough video from the app root directory in a VideoView with standard media
 * controls, pausing background music while it runs. When the file is missing it marks the data as
 * missing and offers to return to the home page instead. Whether music was playing at the start
 * decides, in onDestroy, if music resumes.
 */
package vn.talrolor.greenbay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class ActivityWalkThrough extends ActivityBase {
    private VideoView videoView;
    /**
     * True only when music was playing as the video started; it stays false when the file is
     * missing.
     */
    private boolean resumeMusicAfterPlayVideo;

    @Override
    public boolean hasImmersiveMode() {
        return false;
    }

    @Override
    public boolean containCoverList() {
        return false;
    }

    @Override
    public boolean containNavigation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        videoView = findViewById(R.id.activity_walkthrough_video);
        final String filePath = GreenBayApplication.getInstance().getRootDirectory().getPath() + "/video.mp4";
        Log.v("APPLOG", "Video:" + filePath);
        File fileVideo = new File(filePath);
        if (!fileVideo.exists()) {
            // Storing DATA_MISS makes isDataReady false, so the data folder is treated as absent.
            GreenBayApplication.getInstance().setDataStatus(GreenBayApplication.DATA_MISS);
            new AlertDialog.Builder(this)
                    .setMessage("Dữ liệu không tồn tại. Bạn có muốn tải lại dữ liệu không?")
                    .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(ActivityWalkThrough.this, ActivityHomePage.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            MusicManager.keepMusicOn();
                            ActivityWalkThrough.this.finish();
                        }
                    })
                    .setNegativeButton("Hủy bỏ", null)
                    .show();
            // Returning here skips playback and leaves resumeMusicAfterPlayVideo false, so
            // onDestroy does not resume music.
            return;
        }

        // The plain path, which has no scheme, is parsed as the video URI.
        videoView.setVideoURI(Uri.parse(filePath));
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        videoView.requestFocus();
        videoView.start();

        // Read before the pause, so it reflects the music as it was when the video began.
        resumeMusicAfterPlayVideo=MusicManager.isPlaying();
        Log.v("APPLOG WalkThrough", "resume when destroy Activity :"+resumeMusicAfterPlayVideo);
        MusicManager.iAmPause();
    }

    @Override
    protected void onDestroy() {
        Log.v("APPLOG WalkThrough", "resume Music :" + resumeMusicAfterPlayVideo);
        // Music resumes only if it was playing at the start; music that was already off stays off.
        if (resumeMusicAfterPlayVideo) {
            MusicManager.iAmResume();
        }
        super.onDestroy();
    }
}
