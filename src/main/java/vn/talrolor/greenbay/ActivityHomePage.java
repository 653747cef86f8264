/*
 * Home screen that links to the walkthrough, virtual tour, brochure and about screens, and on
 * start makes sure the app's data is on disk. checkGrantPermission runs first, and checkAppData
 * follows once storage permission is held. checkAppData either unpacks a downloaded archive,
 * offers to download one, or does nothing when the data is ready. downloadData and unpackZip each
 * run in an AsyncTask behind a non-cancelable progress dialog and record their outcome through
 * GreenBayApplication.setDataStatus. On failure, their onPostExecute calls checkAppData again, so
 * the user is steered back to a next step until the data is ready or they exit.
 */
package vn.talrolor.greenbay;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActivityHomePage extends ActivityBase {

    /**
     * Tags the storage permission request so onRequestPermissionsResult can match its answer;
     * other request codes fall through the switch untouched.
     */
    private static final int REQUEST_PERMISSION_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        // The three tour buttons call MusicManager.keepMusicOn before leaving, and the about
        // button does not. Unlike ActivityBrochure's logo, none of them finishes this screen, so
        // pressing back returns here.
        findViewById(R.id.activity_homepage_walkthrough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManager.keepMusicOn();
                Intent intent = new Intent(ActivityHomePage.this, ActivityWalkThrough.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.activity_homepage_vitualtour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManager.keepMusicOn();
                Intent intent = new Intent(ActivityHomePage.this, ActivityVitualTour.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.activity_homepage_brochure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManager.keepMusicOn();
                Intent intent = new Intent(ActivityHomePage.this, ActivityBrochure.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.activity_homepage_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHomePage.this, ActivityAbout.class);
                startActivity(intent);
            }
        });

        // Fills the inherited cover menu with the same three destinations as the buttons.
        createListCover();

        // Runs last. The data check starts from here only when permission is already held;
        // otherwise it waits for onRequestPermissionsResult.
        checkGrantPermission();
    }

    /**
     * Chooses the next data step from the status kept by GreenBayApplication. An archive marked as
     * a zip is unpacked, data that is not ready gets a dialog offering download or exit, and ready
     * data needs nothing. Every failed download or unpack comes back here, so a failure leads to
     * the same choices again.
     */
    public void checkAppData() {
        GreenBayApplication.getInstance().initRootDir();
        if (GreenBayApplication.getInstance().isDataZip()) {
            unpackZip();
        } else {
            if (!GreenBayApplication.getInstance().isDataReady()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.policy)
                        .setPositiveButton("Tải dữ liệu", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadData();
                            }
                        })
                        .setNegativeButton("Thoát ứng dụng", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    public void checkGrantPermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested
        // together below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, a dialog that cannot be dismissed explains the need and
            // offers to ask again or quit. On a first run, the request goes out directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //   Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Could not use app");
                builder.setMessage("Access to external storage is denied.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ActivityHomePage.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_PERMISSION_CODE);
                    }
                });

                builder.setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_CODE);
            }
        } else {
            // Permission is already granted, so the data check starts at once.
            checkAppData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it
                // comes first in the requested array. An empty array, as when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Đã được cấp quyền truy cập, tải/thực hiện lại action.
                    checkAppData();
                } else {
                    // permission denied.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Could not use app");
                    builder.setMessage("Access to external storage is denied.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ActivityHomePage.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION_CODE);
                        }
                    });

                    builder.setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Downloads the archive to data.zip in the root directory and marks it DATA_ZIP only when the
     * whole copy finishes. Any IOException is printed and the status stays as it was, which
     * onPostExecute reads as a failure.
     */
    private void downloadData() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(ActivityHomePage.this);
                // Non-cancelable, so the user stays on this screen during the download.
                // onPostExecute dismisses it whether or not the download worked.
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMessage("Đang tải dữ liệu");
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                int count;
                try {

                    // The system property greenbay.server points the download at another server.
                    URL urlDownload = new URL(System.getProperty("greenbay.server", "http://downloads.example") + "/dataapp/content.zip");
                    URLConnection connection = urlDownload.openConnection();
                    connection.connect();

                    // total size in bytes, used as the progress maximum
                    int fileLength = connection.getContentLength();
                    dialog.setMax(fileLength);

                    // download the file

                    // neu da co file thi xoa di
                    File file = new File(GreenBayApplication.getInstance().getRootDirectory(), "data.zip");
                    if (file.exists()) {
                        GreenBayApplication.getInstance().deleteRecursive(file);
                    }

                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new FileOutputStream(GreenBayApplication.getInstance().getRootDirectory().getPath() + "/data.zip");

                    byte data[] = new byte[1024 * 4];
                    int total = 0;

                    // Copies in 4 KB chunks until read returns -1. For example, 10,000 bytes
                    // arrive as reads of 4096, 4096 and 1808, moving the progress to 4096, 8192
                    // and 10000.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        dialog.setProgress(total);
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // Set only after the flush and both closes succeed, so an interrupted copy
                    // never counts as DATA_ZIP.
                    GreenBayApplication.getInstance().setDataStatus(GreenBayApplication.DATA_ZIP);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dialog.dismiss();
                // On failure, a toast is shown and checkAppData picks the next step from the
                // unchanged status.
                if (GreenBayApplication.getInstance().isDataZip()) {
                    unpackZip();
                } else {
                    Toast.makeText(ActivityHomePage.this, "Tải dữ liệu thất bại", Toast.LENGTH_SHORT).show();
                    checkAppData();
                }
            }
        }.execute();
    }

    /**
     * Extracts data.zip into the root directory and records DATA_READY on success or DATA_MISS on
     * any IOException. onPostExecute reports the result and goes back to checkAppData on failure.
     */
    private void unpackZip() {

        new AsyncTask<Void, Void, Void>() {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(ActivityHomePage.this);
                dialog.setCancelable(false);
                dialog.setMessage("Đang giải nén dữ liệu");
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The trailing slash lets entry names be appended directly to form output paths.
                String path = GreenBayApplication.getInstance().getRootDirectory().getPath() + "/";
                try {
                    InputStream is = new FileInputStream(path + "data.zip");
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
                    ZipEntry ze;
                    byte[] buffer = new byte[1024 * 4];
                    int count;
                    // The canonical root ends with a separator, so the prefix test compares whole
                    // directory names; a sibling directory whose name merely begins with the
                    // root's name does not pass.
                    String rootPath = new File(path).getCanonicalPath() + File.separator;
                    while ((ze = zis.getNextEntry()) != null) {
                        String filename = ze.getName();

                        // skip entries that would be written outside the data directory
                        if (!new File(path + filename).getCanonicalPath().startsWith(rootPath)) {
                            continue;
                        }

                        // Need to create directories if not exists, or
                        // it will generate an Exception...
                        if (ze.isDirectory()) {
                            File fmd = new File(path + filename);
                            fmd.mkdirs();
                            continue;
                        }

                        FileOutputStream fout = new FileOutputStream(path + filename);

                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the whole archive, so this loop copies exactly one file.
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }

                        fout.close();
                        zis.closeEntry();
                    }

                    zis.close();
                    // Reached only when every entry was read without an IOException.
                    GreenBayApplication.getInstance().setDataStatus(GreenBayApplication.DATA_READY);

                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Marks the data as missing so onPostExecute takes the failure branch.
                    GreenBayApplication.getInstance().setDataStatus(GreenBayApplication.DATA_MISS);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dialog.dismiss();
                // The task returns nothing, so the result is read back from the status set in
                // doInBackground.
                if (GreenBayApplication.getInstance().getCheckData() == GreenBayApplication.DATA_READY) {
                    Toast.makeText(ActivityHomePage.this, "Tải dữ liệu thành công", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityHomePage.this, "Giải nén dữ liệu thất bại", Toast.LENGTH_SHORT).show();
                    checkAppData();
                }
            }
        }.execute();
    }

    /**
     * Clears the container first, so calling this again does not stack duplicate entries. It then
     * adds the virtual tour, walkthrough and brochure covers in that order, each opening the same
     * screen as its matching button.
     */
    public void createListCover() {
        menuScrollContainer.removeAllViews();
        View vitualTourView = getLayoutInflater().inflate(R.layout.item_cover, menuScrollContainer, false);
        ImageView cover = vitualTourView.findViewById(R.id.item_cover_image);
        TextView title = vitualTourView.findViewById(R.id.item_cover_title);

        cover.setImageResource(R.drawable.s1);
        title.setText("Tổng thể");

        vitualTourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManager.keepMusicOn();
                Intent intent = new Intent(ActivityHomePage.this, ActivityVitualTour.class);
                startActivity(intent);
            }
        });
        menuScrollContainer.addView(vitualTourView);

        View walkthroughView = getLayoutInflater().inflate(R.layout.item_cover, menuScrollContainer, false);
        ImageView cover1 = walkthroughView.findViewById(R.id.item_cover_image);
        TextView title1 = walkthroughView.findViewById(R.id.item_cover_title);

        cover1.setImageResource(R.drawable.s0_video);
        title1.setText("WalkThrough");

        walkthroughView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManager.keepMusicOn();
                Intent intent = new Intent(ActivityHomePage.this, ActivityWalkThrough.class);
                startActivity(intent);
            }
        });
        menuScrollContainer.addView(walkthroughView);

        View brochureView = getLayoutInflater().inflate(R.layout.item_cover, menuScrollContainer, false);
        ImageView cover2 = brochureView.findViewById(R.id.item_cover_image);
        TextView title2 = brochureView.findViewById(R.id.item_cover_title);

        cover2.setImageResource(R.drawable.s0_brochure);
        title2.setText("Brochure");

        brochureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManager.keepMusicOn();
                Intent intent = new Intent(ActivityHomePage.this, ActivityBrochure.class);
                startActivity(intent);
            }
        });
        menuScrollContainer.addView(brochureView);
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
        return true;
    }

}
