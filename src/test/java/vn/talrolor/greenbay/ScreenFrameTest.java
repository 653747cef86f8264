/*
 * Checks the shared ActivityBase frame. The home screen runs in sticky immersive full screen, and
 * a Menu tap toggles the cover list between GONE and a laid-out VISIBLE. Other screens can hide
 * the menu button, or drop both the navigation and immersive mode.
 */
package vn.talrolor.greenbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {
    private final AppHost host = new AppHost();

    @Test
    public void menuTogglesTheCoverListAndBackClosesTheScreen() throws Exception {
        host.launchApp();
        ActivityBase home = (ActivityBase) host.top();
        assertEquals(View.GONE, home.menuScrollView.getVisibility());
        // Masking to the three immersive bits makes the check ignore any other system UI flags the
        // decor view carries.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(immersive, home.getWindow().getDecorView().getSystemUiVisibility() & immersive);

        host.tap("Menu");
        assertEquals(View.VISIBLE, home.menuScrollView.getVisibility());
        // A height above zero shows the list was measured and laid out after the tap, not just
        // flagged visible.
        assertTrue(home.menuScrollView.getHeight() > 0);
        host.tap("Menu");
        assertEquals(View.GONE, home.menuScrollView.getVisibility());

        host.tap("Giới thiệu");
        ActivityBase about = (ActivityBase) host.top();
        assertTrue(host.screen().contains(about.getString(R.string.about)));
        assertEquals(View.GONE, about.findViewById(R.id.activity_base_menu).getVisibility());
        host.tap("Quay lại");
        // "Quay lại" must finish the screen opened by "Giới thiệu" rather than open another, so
        // the same home instance is on top again.
        assertTrue(about.isDestroyed());
        assertEquals(home, host.top());
    }

    @Test
    public void screensWithoutNavigationOrImmersiveModeShowNeither() throws Exception {
        host.launchApp();
        host.tap("WalkThrough");
        ActivityBase walkThrough = (ActivityBase) host.top();
        assertEquals(View.GONE, walkThrough.findViewById(R.id.activity_base_navigation).getVisibility());
        // Only the sticky bit is tested, since immersive mode set as on the home screen would
        // always include it.
        assertEquals(0, walkThrough.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
