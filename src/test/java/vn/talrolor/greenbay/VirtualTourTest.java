/*
 * Checks the virtual tour screen against content already on disk. The pano WebView opens s1.html
 * from the data folder of the app's root directory, and the twelve-item cover list picks other
 * pages. A missing page raises a reload prompt that can restart at the home page. The
 * WebViewClient never follows links and answers only files outside data with empty responses.
 */
package vn.talrolor.greenbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VirtualTourTest {
    private final AppHost host = new AppHost();
    private final GreenBayApplication app = GreenBayApplication.getInstance();

    /**
     * The content must be placed on disk before the launch with AppHost.STORAGE so the data pages
     * exist. The pano view of the screen then on top is returned.
     */
    private WebView openTour() throws Exception {
        HomePageTest.contentZipOnDisk();
        host.launchApp(AppHost.STORAGE);
        host.tap("Tham quan ảo");
        return (WebView) host.top().findViewById(R.id.pano_view);
    }

    @Test
    public void tourShowsTheFirstPageAndEachMapPointLoadsItsPage() throws Exception {
        WebView pano = openTour();
        String data = "file://" + app.getRootDirectory().getPath() + "/data/";
        assertEquals(data + "s1.html", pano.getUrl());

        ActivityBase tour = (ActivityBase) host.top();
        // There are twelve covers, indexed 0 to 11. Checking the last title shows the list is
        // filled completely and in order.
        assertEquals(12, tour.menuScrollContainer.getChildCount());
        View last = tour.menuScrollContainer.getChildAt(11);
        assertEquals("Ban công căn hộ chung cư nhìn vịnh", ((TextView) last.findViewById(R.id.item_cover_title)).getText().toString());
        host.tap("Menu");
        // Picking "Sảnh chung cư" both loads s9.html and hides the cover list again.
        host.tap("Sảnh chung cư");
        assertEquals(data + "s9.html", pano.getUrl());
        assertEquals(View.GONE, tour.menuScrollView.getVisibility());
    }

    @Test
    public void missingPageOffersTheDownloadAgain() throws Exception {
        WebView pano = openTour();
        // Removing s2.html leaves the open tour alone. Only picking "Cổng dự án" then fails,
        // setting DATA_MISS and showing the reload prompt.
        assertTrue(new File(app.getRootDirectory(), "data/s2.html").delete());
        host.tap("Menu");
        host.tap("Cổng dự án");
        assertEquals(GreenBayApplication.DATA_MISS, app.getCheckData());
        assertTrue(host.screen().contains("Dữ liệu không tồn tại. Bạn có muốn tải lại dữ liệu không?"));
        host.tap("Hủy bỏ");
        // Cancelling leaves the WebView on the page it already had.
        assertTrue(pano.getUrl().endsWith("/data/s1.html"));

        ActivityVitualTour tour = (ActivityVitualTour) host.top();
        // Loading the missing s2.html directly brings the prompt back, so that accepting it can be
        // tested.
        tour.loadUrlFromFile("/data/", "s2.html");
        host.tap("Đồng ý");
        assertTrue(tour.isDestroyed());
        assertTrue(host.top() instanceof ActivityHomePage);
        Intent home = host.top().getIntent();
        // NEW_TASK with CLEAR_TASK means the tour is gone and home starts a fresh task rather than
        // sitting above the old stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void linksNeverNavigateAndOnlyDataFilesAreServed() throws Exception {
        WebView pano = openTour();
        WebViewClient client = shadowOf(pano).getWebViewClient();
        String root = app.getRootDirectory().getPath();
        // Returning true means the client handles the URL itself, so the WebView never navigates,
        // even to a data page.
        assertTrue(client.shouldOverrideUrlLoading(pano, "file://" + root + "/data/s2.html"));
        // A null result lets the WebView load data files and non-file URLs in its usual way.
        assertNull(client.shouldInterceptRequest(pano, "file://" + root + "/data/s2.html"));
        assertNull(client.shouldInterceptRequest(pano, "https://example.com/pano.js"));
        // Each URL lies outside data: a file beside it, a ".." escape behind an upper-case scheme,
        // a folder whose name only starts with data, and the data folder itself without a slash.
        for (String outside : new String[]{"file://" + root + "/video.mp4", "FILE://" + root + "/data/../video.mp4",
                "file://" + root + "/data2/s1.html", "file://" + root + "/data"}) {
            assertNotNull(outside, client.shouldInterceptRequest(pano, outside));
            // A response whose stream reads -1 at once has an empty body, so none of the outside
            // file's bytes are served.
            assertEquals(-1, client.shouldInterceptRequest(pano, outside).getData().read());
        }
    }
}
