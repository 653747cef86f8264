/*
 * Fills the ActivityBase frame with the about layout, in immersive mode and with the Back and Menu
 * navigation bar shown.
 */
package vn.talrolor.greenbay;

import android.os.Bundle;

/**
 * Shows the project's introduction.
 */
public class ActivityAbout extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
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
        // False hides the Menu button, so the cover list can never be expanded on this screen.
        return false;
    }
}
