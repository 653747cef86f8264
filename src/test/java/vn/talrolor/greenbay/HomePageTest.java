/*
 * Drives the home screen through AppHost: the storage permission request, the policy dialog,
 * downloading the content zip from ContentServer's stub server, unpacking it, and the buttons and
 * covers that open other screens. Data state lives in GreenBayApplication, set with setDataStatus
 * and read with getCheckData, so a test can place a zip on disk with DATA_ZIP and let the launch
 * unpack it. The download address comes from the greenbay.server system property, which each
 * download test sets and clears around one launch.
 */
package vn.talrolor.greenbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import downloadserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Stub content folder relative to the working directory, packed by ContentServer.pack both for
     * the server and for zips placed on disk.
     */
    private static final File CONTENT = new File("stubs/content");
    private final AppHost host = new AppHost();
    private final GreenBayApplication app = GreenBayApplication.getInstance();

    /**
     * The stub's content zip on disk with status DATA_ZIP: the next start unpacks it.
     */
    static void contentZipOnDisk() throws IOException {
        GreenBayApplication app = GreenBayApplication.getInstance();
        // Also used by BrochureTest to get brochure pages without a download.
        Files.write(new File(app.getRootDirectory(), "data.zip").toPath(), ContentServer.pack(CONTENT));
        app.setDataStatus(GreenBayApplication.DATA_ZIP);
    }

    /**
     * Starts the app against the stub server, with the download address ending in the given path,
     * and taps "Tải dữ liệu" on the policy dialog.
     */
    private void downloadFromTheServer(String path) throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address to build
        // the URL.
        HttpServer server = ContentServer.start(0, CONTENT);
        // The path is appended to the server address, so a path the stub does not serve, such as
        // /missing, makes the download fail.
        System.setProperty("greenbay.server", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        try {
            // The policy text must be on screen before the tap, and tap returns only after settle
            // has let the download and unpack finish.
            host.launchApp(AppHost.STORAGE);
            assertTrue(host.screen().contains(app.getString(R.string.policy)));
            host.tap("Tải dữ liệu");
        } finally {
            server.stop(0);
            System.clearProperty("greenbay.server");
        }
    }

    @Test
    public void policyThenDownloadFromTheServerAndUnpack() throws Exception {
        downloadFromTheServer("");
        // The success toast, DATA_READY and files from each part of the stub content show the zip
        // arrived and was unpacked.
        assertEquals("Tải dữ liệu thành công", ShadowToast.getTextOfLatestToast());
        assertEquals(GreenBayApplication.DATA_READY, app.getCheckData());
        assertTrue(new File(app.getRootDirectory(), "data/s12.html").isFile());
        assertTrue(new File(app.getRootDirectory(), "brochure/green-35.jpg").isFile());
        assertTrue(new File(app.getRootDirectory(), "video.mp4").isFile());
    }

    @Test
    public void failedDownloadIsShownAndThePolicyAskedAgain() throws Exception {
        downloadFromTheServer("/missing");
        assertEquals("Tải dữ liệu thất bại", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen().contains(app.getString(R.string.policy)));
    }

    @Test
    public void failedUnpackIsShownAndTheDownloadAskedAgain() throws Exception {
        // Half of a valid zip makes unpacking fail; the app then falls back to DATA_MISS and shows
        // the policy again, offering the download anew.
        byte[] zip = ContentServer.pack(CONTENT);
        Files.write(new File(app.getRootDirectory(), "data.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        app.setDataStatus(GreenBayApplication.DATA_ZIP);
        host.launchApp(AppHost.STORAGE);
        assertEquals("Giải nén dữ liệu thất bại", ShadowToast.getTextOfLatestToast());
        assertEquals(GreenBayApplication.DATA_MISS, app.getCheckData());
        assertTrue(host.screen().contains(app.getString(R.string.policy)));
    }

    @Test
    public void startWithZipOnDiskUnpacksItAndSkipsEntriesOutsideTheRoot() throws Exception {
        File root = app.getRootDirectory();
        // A hand-made zip with a directory entry, one page and an entry ../x that would land
        // beside the root; the page must be unpacked and ../x never written.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "data.zip")))) {
            zip.putNextEntry(new ZipEntry("data/"));
            zip.putNextEntry(new ZipEntry("data/s1.html"));
            zip.write("<p>s1</p>".getBytes());
            zip.putNextEntry(new ZipEntry("../x"));
            zip.write(1);
        }
        app.setDataStatus(GreenBayApplication.DATA_ZIP);
        host.launchApp(AppHost.STORAGE);
        assertEquals(GreenBayApplication.DATA_READY, app.getCheckData());
        assertTrue(new File(root, "data/s1.html").isFile());
        assertFalse(new File(root.getParentFile(), "x").exists());
        // The trailing newline matches only a line that is exactly the download button's text, so
        // the shorter check is not fooled by other texts starting with the same words.
        assertFalse(host.screen().contains("Tải dữ liệu\n"));
    }

    @Test
    public void exitOnThePolicyClosesTheApp() throws Exception {
        // With storage granted the launch shows the policy dialog, whose exit button finishes the
        // home activity.
        host.launchApp(AppHost.STORAGE);
        ActivityHomePage home = (ActivityHomePage) host.top();
        host.tap("Thoát ứng dụng");
        assertTrue(home.isFinishing());
    }

    @Test
    public void permissionIsAskedAndRefusalOffersGrantOrExit() throws Exception {
        // No permissions are granted, so the launch asks for them; AppHost treats the request as a
        // system screen and stays on the home activity.
        host.launchApp();
        ActivityHomePage home = (ActivityHomePage) host.top();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(AppHost.STORAGE[0], request.requestedPermissions[0]);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The test answers the request itself, since no permission dialog is shown under
        // Robolectric.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(host.screen().contains("Could not use app"));
        // Refusal opens a choice of Grant or Exit App, and Grant sends a new request object.
        host.tap("Grant");
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        assertNotSame(request, again);

        // Granting now continues to the policy dialog.
        home.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(host.screen().contains(app.getString(R.string.policy)));

        // A second refusal reopens the choice, and Exit App finishes the home activity.
        home.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, denied);
        host.tap("Exit App");
        assertTrue(home.isFinishing());
    }

    @Test
    public void buttonsAndCoversOpenTheirScreens() throws Exception {
        host.launchApp();
        ActivityHomePage home = (ActivityHomePage) host.top();
        int[] buttons = {R.id.activity_homepage_walkthrough, R.id.activity_homepage_vitualtour,
                R.id.activity_homepage_brochure, R.id.activity_homepage_intro};
        Class<?>[] screens = {ActivityWalkThrough.class, ActivityVitualTour.class, ActivityBrochure.class, ActivityAbout.class};
        for (int i = 0; i < buttons.length; i++) {
            // Clicks go straight to the views rather than through tap, so the home activity stays
            // on top and each started intent is only read, which also takes it off the list.
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        String[] titles = {"Tổng thể", "WalkThrough", "Brochure"};
        Class<?>[] coverScreens = {ActivityVitualTour.class, ActivityWalkThrough.class, ActivityBrochure.class};
        // One cover per title, in this order, each opening its own screen.
        assertEquals(titles.length, home.menuScrollContainer.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View cover = home.menuScrollContainer.getChildAt(i);
            assertEquals(titles[i], ((android.widget.TextView) cover.findViewById(R.id.item_cover_title)).getText().toString());
            cover.performClick();
            assertEquals(coverScreens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dataCheckRemovesTheOldFolderAndDataThatIsNotReady() throws Exception {
        // A leftover greenbay folder at the top of external storage is removed by the check, while
        // data with status DATA_READY is kept.
        File oldRoot = new File(Environment.getExternalStorageDirectory(), "greenbay");
        File data = new File(app.getRootDirectory(), "data");
        assertTrue(new File(oldRoot, "data").mkdirs() && data.mkdirs() && new File(data, "s1.html").createNewFile());
        app.setDataStatus(GreenBayApplication.DATA_READY);
        app.initRootDir();
        assertFalse(oldRoot.exists());
        assertTrue(data.exists());

        // With status DATA_ZIP the data folder is deleted, and the root directory still exists
        // afterwards.
        app.setDataStatus(GreenBayApplication.DATA_ZIP);
        app.initRootDir();
        assertFalse(data.exists());
        assertTrue(app.getRootDirectory().isDirectory());

        // Pointing external storage at a missing path leaves the app without ready data.
        ShadowEnvironment.setExternalStorageDirectory(data.toPath().resolve("missing"));
        app.initRootDir();
        assertFalse(app.isDataReady());
    }
}
