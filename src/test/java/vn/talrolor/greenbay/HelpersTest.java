/*
 * Unit checks of three helpers: GreenBayApplication.isConnectedWifi against faked active networks,
 * ImageHelper's fit-centre rectangle, and DensityUtil under a fixed screen configuration.
 */
package vn.talrolor.greenbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import vn.talrolor.imageswaper.DensityUtil;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void wifiCountsOnlyWhenConnected() {
        ConnectivityManager cm = (ConnectivityManager) GreenBayApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only a connected Wi-Fi network counts; mobile data, a disconnected Wi-Fi and no active
        // network all give false.
        assertTrue(GreenBayApplication.isConnectedWifi());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(GreenBayApplication.isConnectedWifi());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(GreenBayApplication.isConnectedWifi());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(GreenBayApplication.isConnectedWifi());
    }

    @Test
    public void fitCenterScalesByTheSmallerRatioAndCentres() {
        // Fitting a 400 by 400 object into 1001 by 500 uses the smaller ratio, 500 / 400 = 1.25,
        // giving a 500 by 500 region; the expected offset on both sides is (1001 - 500) / 2
        // truncated to 250, with no vertical margin.
        ImageHelper.ImageOffset offset = ImageHelper.calculateFitCenterObjectRect(1001, 500, 400, 400);
        assertEquals(1.25, offset.scale, 1e-9);
        assertEquals(new Rect(250, 0, 750, 500), offset.region);
        assertEquals(new Rect(250, 0, 250, 0), offset.margin);
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xhdpi")
    public void densityUtilGivesPixels() {
        Context context = GreenBayApplication.getInstance();
        assertEquals(401, DensityUtil.dip2px(context, 200.3f));
        assertEquals(800, DensityUtil.getWidthInPx(context), 0);
        assertEquals(1200, DensityUtil.getHeightInPx(context), 0);
    }
}
