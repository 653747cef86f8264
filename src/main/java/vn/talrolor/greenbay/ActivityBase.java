/*
 * Builds every screen inside one frame layout. setContentView inflates the frame, puts the
 * subclass's layout into its content area, and uses the abstract switches to show or hide the
 * navigation bar and the Menu button; hasImmersiveMode is read on each focus gain. The Menu button
 * toggles menuScrollView with a 300 ms height animation, and collapseHeight and expandHeight are
 * static so any view can reuse them. Back tells MusicManager that the coming pause is an in-app
 * move, and onResume and onPause report every screen's coming and going, so music carries across
 * screens but pauses when the app is left. Subclasses call setContentView before using
 * menuScrollView or menuScrollContainer.
 */
package vn.talrolor.greenbay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Frame of every screen: an optional navigation bar (Back, Menu), an optional collapsible cover
 * list above the screen's own layout, immersive mode and the background music hooks.
 */
public abstract class ActivityBase extends AppCompatActivity {
    /**
     * Both are null until setContentView has found them in the frame.
     */
    HorizontalScrollView menuScrollView;
    LinearLayout menuScrollContainer;

    public abstract boolean hasImmersiveMode();

    public abstract boolean containNavigation();

    public abstract boolean containCoverList();

    /**
     * The screen's layout goes inside the frame's content area. The cover list starts collapsed.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        // The screen's layout is attached to the content container, so its root takes its layout
        // params from that parent.
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.activity_base_content));
        menuScrollView = findViewById(R.id.menuScrollView);
        menuScrollContainer = findViewById(R.id.menuScrollContainer);
        findViewById(R.id.activity_base_navigation).setVisibility(containNavigation() ? View.VISIBLE : View.GONE);
        View menu = findViewById(R.id.activity_base_menu);
        menu.setVisibility(containCoverList() ? View.VISIBLE : View.GONE);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility decides the direction, and collapseHeight sets GONE only when its
                // animation ends.
                if (menuScrollView.getVisibility() == View.VISIBLE) {
                    collapseHeight(menuScrollView);
                } else {
                    expandHeight(menuScrollView);
                }
            }
        });
        findViewById(R.id.activity_base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so the onPause that finish causes keeps the music playing into
                // the screen below.
                MusicManager.keepMusicOn();
                finish();
            }
        });
    }

    /**
     * Animates the height down to 0, then hides the view.
     */
    public static void collapseHeight(final View view) {
        ValueAnimator animator = heightAnimator(view, view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Shows the view and animates its height from 0 up to its wrap-content height.
     */
    public static void expandHeight(final View view) {
        View parent = (View) view.getParent();
        // The parent's exact width and an unlimited height give the height the content wants, so
        // the parent must already be laid out with its real width.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator animator = heightAnimator(view, 0, view.getMeasuredHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fixed pixel height becomes WRAP_CONTENT again at the end, so later content
                // changes still resize the view.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        // Height is set to 0 before the view is shown so it does not appear at full height for a
        // frame before the animation starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the layout params and asks for a new
                // layout; ofInt delivers the value as an Integer.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return animator;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set on every focus gain rather than once, so the bars are hidden again when the window
        // comes back from a dialog or another app.
        if (hasFocus && hasImmersiveMode()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen reports here; MusicManager decides whether a pause means leaving the app.
        MusicManager.iAmBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicManager.iAmOut();
    }
}
