/*
 * Shows the brochure as a 35-page pager, plus a cover list with one thumbnail per page built into
 * the inherited menuScrollContainer. Tapping a thumbnail jumps the pager straight to that page and
 * collapses the menu.
 */
package vn.talrolor.greenbay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityBrochureSlide extends ActivityBase {
    MartinViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brochure_slide);
        containCoverList();

        pager = findViewById(R.id.view_pager);
        pager.setAdapter(new MartinPagerAdapter(getSupportFragmentManager()));
        createCoverList();
    }

    private void createCoverList() {
        // Loops up to the adapter's TOTAL, so the list always has exactly one thumbnail per page.
        for (int i = 0; i < MartinPagerAdapter.TOTAL; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            View view = getLayoutInflater().inflate(R.layout.item_cover, menuScrollContainer, false);
            ImageView cover = view.findViewById(R.id.item_cover_image);
            TextView title = view.findViewById(R.id.item_cover_title);

            // Index 0 gives the drawable name green_01 and the title Trang 01. Thumbnails are
            // numbered from 1, while pager positions start at 0.
            String filename = String.format("green_%02d", i + 1);
            // Looks up the drawable by name at runtime; getIdentifier returns 0 when no resource
            // has that name.
            int resID = getResources().getIdentifier(filename, "drawable", getPackageName());
            cover.setImageResource(resID);
            title.setText(String.format("Trang %02d", i + 1));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false jumps without the smooth scroll animation; the menu is then
                    // collapsed.
                    pager.setCurrentItem(position, false);
                    collapseHeight(menuScrollView);
                }
            });
            menuScrollContainer.addView(view);
        }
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

    /**
     * Builds each page through FragmentBrochurePage.newInstance with its zero-based position.
     * TOTAL is private but the outer class can read it, so page count and cover list share one
     * number.
     */
    static class MartinPagerAdapter extends FragmentStatePagerAdapter {
        private static final int TOTAL = 35;

        public MartinPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TOTAL;
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentBrochurePage.newInstance(position);
        }
    }
}
