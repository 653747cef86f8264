/*
 * Shows a panorama tour in a WebView, where the user picks one of the scenes in mapPoints from a
 * cover list and each pick loads that scene's HTML file from the data folder under the app root
 * directory. onCreate configures the WebView, builds the cover list and then loads the first
 * scene. loadUrlFromFile is the one loading path: when the file is missing it marks the data as
 * missing and offers to go back to the home page. MyWebViewClient blocks link navigation and
 * answers file: requests outside the data folder with empty content.
 */
package vn.talrolor.greenbay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class ActivityVitualTour extends ActivityBase {
    /**
     * Segment appended to the root directory, with a slash at each end so root + DEFAULT_PATH +
     * file forms a full path, e.g. root/data/s1.html.
     */
    private final static String DEFAULT_PATH = "/data/";
    private WebView panoView;

    /**
     * Scenes in display order, each with a cover title, a drawable name used as the cover image
     * and an HTML file name; index 0 is the scene shown on start.
     */
    private MapObject []mapPoints = new MapObject[]{
            new MapObject("Tổng thể dự án", "s1", "s1.html"),
            new MapObject("Cổng dự án", "s2", "s2.html"),
            new MapObject("Dãy liền kề", "s3", "s3.html"),
            new MapObject("Tiện ích part 1", "s4", "s4.html"),
            new MapObject("Shophouse", "s5", "s5.html"),
            new MapObject("Phòng khách + bếp nhà liền kề", "s6", "s6.html"),
            new MapObject("Phòng ngủ nhà liền kề", "s7", "s7.html"),
            new MapObject("Shophouse chung cư", "s8", "s8.html"),
            new MapObject("Sảnh chung cư", "s9", "s9.html"),
            new MapObject("Phòng khách + bếp căn hộ chung cư", "s10", "s10.html"),
            new MapObject("Phòng ngủ căn hộ chung cư", "s11", "s11.html"),
            new MapObject("Ban công căn hộ chung cư nhìn vịnh", "s12", "s12.html")
    };

    @Override
    public boolean hasImmersiveMode() {
        return true;
    }

    @Override
    public boolean containCoverList() {
        return true;
    }

    @Override
    public boolean containNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitualtour);
        panoView = findViewById(R.id.pano_view);
        // The client is set before the first loadUrl, so its request interception covers the first
        // page's requests too.
        panoView.setWebViewClient(new MyWebViewClient(this));
        WebSettings webSettings = panoView.getSettings();
        webSettings.setUserAgentString( "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        webSettings.setJavaScriptEnabled(true);
        // File access lets the local HTML load its sibling files, while universal access from file
        // URLs stays off.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // The cover list is built before the first load, and its items load scenes with the same
        // DEFAULT_PATH.
        createMapPointCover();
        loadUrlFromFile(DEFAULT_PATH, mapPoints[0].file);
    }

    public void loadUrlFromFile(String path, String file) {
        // The path is built by plain concatenation, so path must start and end with a separator,
        // e.g. root + "/data/" + "s3.html".
        final String fileUrl = GreenBayApplication.getInstance().getRootDirectory().getPath() + path + file;
        Log.v("APPLOG", "Load Pano:"+fileUrl);
        File filePano = new File(fileUrl);
        // A missing file stores DATA_MISS, which makes isDataReady false and leads initRootDir to
        // delete the data folder later; the dialog asks whether to reload the data.
        if (!filePano.exists()) {
            GreenBayApplication.getInstance().setDataStatus(GreenBayApplication.DATA_MISS);
            new AlertDialog.Builder(this)
                    .setMessage("Dữ liệu không tồn tại. Bạn có muốn tải lại dữ liệu không?")
                    .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(ActivityVitualTour.this, ActivityHomePage.class);
                            // Clearing the task starts the home page fresh, with no tour screen
                            // left behind it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            MusicManager.keepMusicOn();
                            ActivityVitualTour.this.finish();
                        }
                    })
                    .setNegativeButton("Hủy bỏ", null)
                    .show();
        }  else {
            panoView.loadUrl("file://" + fileUrl);

        }
    }

    public class MyWebViewClient extends WebViewClient {
        public MyWebViewClient(Context mContext) {

        }

        // Keep the WebView on the loaded panorama page.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every link navigation, so scenes change only through
            // loadUrlFromFile from the cover list.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The scheme test ignores case over the first five characters, so "FILE:" matches too.
            // Requests of other schemes, such as http, get default loading. Example: a file URL
            // under root/other/ gets an empty text/plain body.
            if (url != null && url.regionMatches(true, 0, "file:", 0, 5) && !isInsideDataFolder(url)) {
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
            return super.shouldInterceptRequest(view, url);
        }

        private boolean isInsideDataFolder(String url) {
            try {
                // Only the URI path is compared; getPath returns it decoded.
                String path = Uri.parse(url).getPath();
                if (path == null) {
                    return false;
                }
                // Both paths are canonicalized so ".." segments resolve before comparing, e.g.
                // root/data/../x.txt becomes root/x.txt and fails the check.
                String base = new File(GreenBayApplication.getInstance().getRootDirectory().getPath() + DEFAULT_PATH).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                // The appended separator means only entries inside the folder match: the folder
                // itself and a sibling such as root/data2 do not.
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                // A canonicalization failure counts as outside, so the request gets the empty
                // response.
                return false;
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    /**
     * Adds one cover item per scene to menuScrollContainer, in mapPoints order.
     */
    private void createMapPointCover() {
        for (int i = 0; i < mapPoints.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_cover, menuScrollContainer, false);
            ImageView coverImage = itemView.findViewById(R.id.item_cover_image);
            TextView coverTitle = itemView.findViewById(R.id.item_cover_title);
            // The final copy lets each item's click listener load its own scene.
            final MapObject map = mapPoints[i];
            // The cover is looked up by drawable name at runtime; getIdentifier returns 0 when no
            // drawable has that name.
            int drawableResourceId = this.getResources().getIdentifier(map.cover, "drawable", this.getPackageName());
            coverImage.setImageResource(drawableResourceId);
            coverTitle.setText(map.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pending load is stopped before switching, and the menu collapses after a
                    // pick even when the file turns out to be missing.
                    panoView.stopLoading();
                    loadUrlFromFile(DEFAULT_PATH, map.file);
                    collapseHeight(menuScrollView);
                }
            });
            menuScrollContainer.addView(itemView);
        }
    }
}
