/*
 * Holds app-wide state: the singleton instance, the external-storage root directory for downloaded
 * data, and a data status (missing, ready or zipped) kept in shared preferences. Screens call
 * getRootDirectory to build file paths and set DATA_MISS when a file is absent. isDataReady and
 * isDataZip combine the stored status with a check on disk, and initRootDir, reached lazily
 * through getRootDirectory, prepares the folder.
 */
package vn.talrolor.greenbay;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class GreenBayApplication extends Application {
    /**
     * Null until initRootDir runs; getRootDirectory creates it on demand.
     */
    public File rootDirectory;
    private SharedPreferences preference;
    private static final String DATA_FOLDER = "data";
    private static final String CHECK_DATA = "checkdata";
    private static final String DATA_ZIP_FILE = "data.zip";
    /**
     * Values stored under CHECK_DATA; DATA_MISS is also the default when nothing is stored.
     */
    static final int DATA_MISS = 0;
    static final int DATA_READY = 1;
    static final int DATA_ZIP = 2;


    public static final String DATA_RESOURCE = "http://data.example/dataapp/greenbaydata.zip";
    private static GreenBayApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for code that runs later.
        mInstance = this;
        MusicManager.iAmIn();
        preference = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

    }

    /**
     * Uses the hidden ".greenbay" folder and removes the older "greenbay" folder. A data folder
     * whose status is not DATA_READY is deleted, so partial data never stays on disk. When the
     * folder can't be made, nothing else is done.
     */
    public void initRootDir() {
        rootDirectory = new File(Environment.getExternalStorageDirectory() + "/.greenbay");
        final File oldRootDirectory = new File(Environment.getExternalStorageDirectory() + "/greenbay");
        if (!rootDirectory.exists() && !rootDirectory.mkdir()) {
            return;
        }
        if (oldRootDirectory.exists()) {
            deleteRecursive(oldRootDirectory);
        }
        // isDataReady goes through getRootDirectory, but the folder exists by now, so this does
        // not re-enter initRootDir.
        if (!isDataReady()) {
            deleteRecursive(new File(rootDirectory, DATA_FOLDER));
        }
    }

    public File getRootDirectory() {
        // Setup also runs again if the folder was removed while the app was running.
        if (rootDirectory == null || !rootDirectory.exists()) {
            initRootDir();
        }
        return rootDirectory;
    }

    public int getCheckData() {
        return getPreference().getInt(CHECK_DATA, DATA_MISS);
    }

    public SharedPreferences getPreference() {
        if (preference == null) {
            preference = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
        return preference;
    }

    /**
     * Children are deleted before the directory itself, since File.delete fails on a non-empty
     * directory; delete results are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public boolean isDataZip() {
        File fileDataZip = new File(getRootDirectory(), DATA_ZIP_FILE);
        // Both the stored status and the file are needed; status DATA_ZIP with no zip on disk
        // gives false.
        return (getCheckData() == DATA_ZIP && fileDataZip.exists());
    }

    public boolean isDataReady() {
        File fileDataFolder = new File(getRootDirectory(), DATA_FOLDER);
        // Ready needs status DATA_READY and a non-empty data directory; an empty folder counts as
        // not ready.
        return (getCheckData() == DATA_READY && fileDataFolder.isDirectory() && fileDataFolder.listFiles() != null
                    && fileDataFolder.listFiles().length > 0);
    }

    public void setDataStatus(int status) {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(CHECK_DATA, status);
        // apply writes to disk asynchronously, but getCheckData sees the new value at once.
        editor.apply();
    }

    public static synchronized GreenBayApplication getInstance() {
        return mInstance;
    }

    /**
     * False before onCreate has set mInstance, or when the active network is not Wi-Fi.
     */
    public static boolean isConnectedWifi() {
        if (mInstance != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }
}
