/*
 * A plain ViewPager subclass with only the XML constructor, so layouts can name it as a view.
 */
package vn.talrolor.greenbay;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The brochure slide's pager.
 */
public class MartinViewPager extends ViewPager {

    public MartinViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
