/*
 * Drives the brochure screens through AppHost against content unpacked from the stub zip. The
 * first test moves the drag panel of ImageSwapperView by touch and by a faked accelerometer
 * reading, toggles the text under the arrow and opens the slide screen; the second checks the
 * slide pager's pages, the Menu thumbnails, a tap that closes the menu, swiping between pages, and
 * that a pinch zoom keeps the pager from swiping.
 */
package vn.talrolor.greenbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import vn.talrolor.imageswaper.ImageSwapperView;

@RunWith(RobolectricTestRunner.class)
public class BrochureTest {
    private final AppHost host = new AppHost();
    private final GreenBayApplication app = GreenBayApplication.getInstance();

    /**
     * A single-pointer event at the given x and a fixed y of 10, timed now.
     */
    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
    }

    /**
     * Drags from x 280 to 30 in five 50-pixel steps over 60 ms, a fast leftward fling that a
     * ViewPager takes as a move to the next page unless a child disallows interception.
     */
    private void swipe(View pager) throws Exception {
        long start = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 280, 200, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 280 - i * 50, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 30, 200, 0));
        host.settle();
    }

    @Test
    public void panelFollowsTouchAndTiltAndTheArrowTogglesTheText() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer to the shadow sensor manager before launch, so one exists when the
        // brochure screen starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The zip on disk lets the launch unpack the brochure pages without a download.
        HomePageTest.contentZipOnDisk();
        host.launchApp(AppHost.STORAGE);
        host.tap("Brochure");
        ActivityBrochure brochure = (ActivityBrochure) host.top();
        ImageSwapperView swapper = brochure.findViewById(R.id.swapper);
        View panel = brochure.findViewById(R.id.swapper_panel);
        // The panel's x is its left edge, so its centre lies half its width to the right.
        float halfPanel = panel.getLayoutParams().width / 2f;

        int center = swapper.getDragPanelRect().centerX();
        swapper.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, center));
        swapper.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, center - 40));
        swapper.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, center - 40));
        // The drag rectangle moves the same 40 pixels the finger did, and the panel view follows
        // it.
        assertEquals(center - 40, swapper.getDragPanelRect().centerX());
        assertEquals(center - 40 - halfPanel, panel.getX(), 0.5f);

        // Gravity along y only must push the panel right of where the drag left it; idling half a
        // second lets the change reach the view.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int tilted = swapper.getDragPanelRect().centerX();
        assertTrue(tilted > center - 40);
        assertEquals(tilted - halfPanel, panel.getX(), 0.5f);

        View text = brochure.findViewById(R.id.general_title);
        ImageView arrow = brochure.findViewById(R.id.general_option);
        // The text starts hidden and each arrow click flips it, checked twice to cover both
        // directions.
        assertEquals(View.GONE, text.getVisibility());
        arrow.performClick();
        host.settle();
        assertEquals(View.VISIBLE, text.getVisibility());
        arrow.performClick();
        host.settle();
        assertEquals(View.GONE, text.getVisibility());

        brochure.findViewById(R.id.logo_show).performClick();
        host.settle();
        // The show logo finishes the brochure and starts the slide screen, which settle turns into
        // a pop and a push.
        assertTrue(brochure.isDestroyed());
        assertTrue(host.top() instanceof ActivityBrochureSlide);
    }

    @Test
    public void slideShowsTheBrochurePagesZoomsAndJumpsFromTheThumbnails() throws Exception {
        HomePageTest.contentZipOnDisk();
        host.launchApp(AppHost.STORAGE);
        host.tap("Brochure");
        host.top().findViewById(R.id.logo_show).performClick();
        host.settle();
        ActivityBrochureSlide slide = (ActivityBrochureSlide) host.top();
        // The adapter serves 35 pages, and the first page's bitmap is 48 pixels wide as loaded
        // from the stub content.
        assertEquals(35, slide.pager.getAdapter().getCount());
        TouchImageView page = (TouchImageView) slide.pager.getChildAt(0);
        BitmapDrawable image = (BitmapDrawable) page.getDrawable();
        assertEquals(48, image.getBitmap().getWidth());

        host.tap("Menu");
        // A click on the page, which TouchImageView sends for a single tap, closes the menu the
        // Menu tap opened.
        page.performClick();
        host.settle();
        assertEquals(View.GONE, slide.menuScrollView.getVisibility());
        // Unzoomed, the pager intercepts the swipe and moves to page 1.
        swipe(slide.pager);
        assertEquals(1, slide.pager.getCurrentItem());
        host.tap("Menu");
        // Choosing the first thumbnail jumps back to page 0 and collapses the menu.
        host.tap("Trang 01");
        assertEquals(0, slide.pager.getCurrentItem());
        assertEquals(View.GONE, slide.menuScrollView.getVisibility());

        // The fit-centre matrix before the pinch, to compare with afterwards.
        Matrix fit = new Matrix(page.getImageMatrix());
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 70, 200, 0));
        // Two fingers centred on x 160 spread 90, 120 and 150 pixels to each side, spans of 180,
        // 240 and 300, so the scale detector sees a growing span and zooms in.
        for (int spread = 90; spread <= 150; spread += 30) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 160 - spread; at[1].x = 160 + spread; at[0].y = at[1].y = 200;
            // The first step adds finger 1 as pointer index 1; later steps move both fingers.
            int action = spread == 90 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            page.dispatchTouchEvent(MotionEvent.obtain(0, spread * 10, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Lifting the finger leaves the zoom in place.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 10, 200, 0));
        assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType());
        assertNotEquals(fit, page.getImageMatrix());
        // Zoomed, the image keeps the pager from intercepting, so the same swipe leaves page 0
        // current.
        swipe(slide.pager);
        assertEquals(0, slide.pager.getCurrentItem());
    }
}
