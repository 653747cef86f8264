/*
 * Drives an ImageSwapperView built with a 100px swapperWidth and records each listener callback
 * into one string. A test can then assert the exact order of snap, leave and drag-position events.
 * The panel is moved both by dragAmount and by raw MotionEvents, and its final centre is read
 * back.
 */
package vn.talrolor.imageswaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSwapperViewTest {
    private final ImageSwapperView swapper = new ImageSwapperView(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().addAttribute(R.attr.swapperWidth, "100px").build());
    private final StringBuilder events = new StringBuilder();

    {
        swapper.setOnSwapperListener(new ImageSwapperView.OnSwapperListener() {
            public void onLeft() { events.append("onLeft "); }
            public void onRight() { events.append("onRight "); }
            public void outLeft() { events.append("outLeft "); }
            public void outRight() { events.append("outRight "); }
            // The cast truncates centerX, so expected positions are whole pixels built from
            // integer halves of the panel width.
            public void onDrag(float centerX) { events.append((int) centerX).append(' '); }
        });
    }

    @Test
    public void panelSnapsToAnEdgeAndLeavesItOnlyByMovingAway() {
        int width = (int) DensityUtil.getWidthInPx(RuntimeEnvironment.getApplication());
        int panel = swapper.getDragSwapperWidth();
        // A full screen width to the left pins the panel: onLeft fires and the centre reports
        // panel / 2. A further 10 left gives no event. Moving 10 right fires outLeft and reports
        // panel / 2 + 10.
        swapper.dragAmount(false, -width);
        swapper.dragAmount(false, -10);
        swapper.dragAmount(false, 10);
        assertEquals("onLeft " + panel / 2 + " outLeft " + (panel / 2 + 10) + " ", events.toString());

        events.setLength(0);
        // This is the mirror case on the right: the centre pins at width - panel / 2, and only
        // moving back left fires outRight, at width - panel / 2 - 10.
        swapper.dragAmount(false, width);
        swapper.dragAmount(false, 10);
        swapper.dragAmount(false, -10);
        assertEquals("onRight " + (width - panel / 2) + " outRight " + (width - panel / 2 - 10) + " ", events.toString());
    }

    @Test
    public void touchOnThePanelDragsItAndHoldsOffOtherDrags() {
        int center = swapper.getDragPanelRect().centerX();
        // A move with no earlier down on the panel is not consumed.
        assertFalse(swapper.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, center, 5, 0)));
        swapper.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, center + 20, 5, 0));
        swapper.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, center + 50, 5, 0));
        // While a finger holds the panel, this dragAmount has no effect. The centre reflects only
        // the 30 px the finger moved, from center + 20 to center + 50.
        swapper.dragAmount(false, 40);
        assertEquals(center + 30, swapper.getDragPanelRect().centerX());
        swapper.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, center + 50, 5, 0));
        // After ACTION_UP, the same dragAmount of 40 does apply, moving the centre from center +
        // 30 to center + 70.
        swapper.dragAmount(false, 40);
        assertEquals(center + 70, swapper.getDragPanelRect().centerX());
    }
}
