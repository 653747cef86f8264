/*
 * Shows a brochure screen where tilting the device moves an image swapper, and a panel follows the
 * dragger. The accelerometer callback stores the latest Y reading. A self-rescheduling runnable on
 * a Handler turns that reading and the elapsed time into a drag distance every 15 ms. onResume
 * starts both the sensor listener and the loop, and onPause stops both, so the loop only runs
 * while the screen is in front. Tapping the logo moves on to the slide view and finishes this
 * screen.
 */
package vn.talrolor.greenbay;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import vn.talrolor.imageswaper.DensityUtil;
import vn.talrolor.imageswaper.ImageSwapperView;

public class ActivityBrochure extends ActivityBase implements SensorEventListener {
    ImageSwapperView swapperView;
    private LinearLayout dragView;
    private SensorManager sensorManager;
    /**
     * Latest accelerometer Y value. The sensor callback writes it and updateFPS reads it, and it
     * keeps its last value between readings.
     */
    private float currentSensorY;
    private long currentTime, previousTime;
    private float deltaTime;
    private Handler handle;
    private float halfWidth;
    private boolean isShowText = false;
    private ImageView optionShowImageView;
    private ScrollView optionText;
    /**
     * Pixels of drag per second for one unit of sensor Y. onCreate sets it to a tenth of the free
     * travel width.
     */
    private int DELTA_DRAG_PER_SECOND;
    int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        setContentView(R.layout.activity_brochure);
        swapperView = findViewById(R.id.swapper);

        ImageView logo = findViewById(R.id.logo_show);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManager.keepMusicOn();
                Intent intent = new Intent(ActivityBrochure.this, ActivityBrochureSlide.class);
                startActivity(intent);
                finish();
            }
        });

        // Half of 200 dp in pixels, so onDrag can place the panel's center on the dragger's
        // center.
        halfWidth = DensityUtil.dip2px(this, 200) / 2;
        dragView = findViewById(R.id.swapper_panel);

        isShowText = false;
        optionShowImageView = findViewById(R.id.general_option);
        optionText = findViewById(R.id.general_title);
        optionShowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowText records whether optionText is expanded. The arrow icon and the
                // inherited expand or collapse helper are switched in the same branch, so they
                // always match.
                if (isShowText) {
                    isShowText = false;
                    optionShowImageView.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
                    collapseHeight(optionText);
                } else {
                    isShowText = true;
                    optionShowImageView.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
                    expandHeight(optionText);
                }
            }
        });

        int swapperWidth = swapperView.getDragSwapperWidth();
        // Travel width is the screen width minus the dragger's width. For example, a 1080 px
        // screen and an 80 px dragger give 1000, so DELTA_DRAG_PER_SECOND becomes 100.
        width = (int) DensityUtil.getWidthInPx(this) - swapperWidth;
        DELTA_DRAG_PER_SECOND = width / 10;

        handle = new Handler();
        swapperView.setOnSwapperListener(new ImageSwapperView.OnSwapperListener() {
            @Override
            public void onDrag(float centerDrag) {
                Log.v("BROCHURE", "Center Dragger:" + centerDrag);
                dragView.setX(centerDrag - halfWidth);
            }

            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {

            }

            @Override
            public void outLeft() {

            }

            @Override
            public void outRight() {

            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event);
        }
    }

    private void getAccelerometer(SensorEvent event) {
        currentSensorY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // Resetting previousTime here keeps the first tick from counting the time spent paused as
        // one huge step.
        previousTime = System.currentTimeMillis();
        handle.postDelayed(updateFPS, 15);
    }

    Runnable updateFPS = new Runnable() {
        @Override
        public void run() {
            currentTime = System.currentTimeMillis();
            deltaTime = (currentTime - previousTime) / 1000.0f;
            // Example: sensor Y 4.9, 15 ms elapsed and a delta of 100 give 4.9 × 0.015 × 100 =
            // 7.35, which the cast turns into 7 px. The cast truncates toward zero, so with these
            // numbers a tilt below about 0.67 moves nothing.
            swapperView.dragAmount(false, (int) (currentSensorY * deltaTime * DELTA_DRAG_PER_SECOND));
            previousTime = currentTime;
            // The runnable reposts itself, so the loop keeps going until onPause removes it with
            // removeCallbacks.
            handle.postDelayed(updateFPS, 15);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        handle.removeCallbacks(updateFPS);
    }

    @Override
    public boolean hasImmersiveMode() {
        return true;
    }

    @Override
    public boolean containNavigation() {
        return true;
    }

    @Override
    public boolean containCoverList() {
        // This screen reports no cover list, unlike the slide and home screens.
        return false;
    }
}
