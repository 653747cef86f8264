/*
 * Drives the app under Robolectric, both on its own and as a helper that the other tests create
 * and call through launchApp, tap, settle, top and screen. screens is a stack of activity
 * controllers that mirrors the back stack: launch pushes a fully set-up, focused activity, and
 * settle runs pending work, then follows any started or finished activity by pushing, popping or
 * clearing that stack. tap finds a view by its exact text and clicks it, and screen prints what a
 * user would read.
 */
package vn.talrolor.greenbay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's host here, started by `mvn test -Dtest=AppHost`: Robolectric creates
 * GreenBayApplication from the manifest, then this starts the launcher activity with the storage
 * permission granted and prints what the screen shows. -Dtap="text,text" taps the views with those
 * texts in turn, printing the screen after each. Started activities are stacked as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Both storage permissions, granted together by tests that want the app past its permission
     * request.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The top entry is the visible activity; only launch and settle change the stack, and top()
     * needs it non-empty.
     */
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        launchApp(STORAGE);
        System.out.println(screen());
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                tap(text);
                System.out.println("> " + text + "\n" + screen());
            }
        }
    }

    void launchApp(String... grantedPermissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(grantedPermissions);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    Activity top() {
        return screens.peek().get();
    }

    private void launch(Intent intent) throws Exception {
        // Needs an explicit component; settle drops intents without one before calling here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, and windowFocusChanged(true)
        // then acts as a real focus gain, so immersive mode is applied.
        screens.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        settle();
    }

    /**
     * Runs the main looper and the background tasks until both are done, then moves to a started
     * activity or back from a finished one.
     */
    void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Waits for AsyncTask work, then idles the main looper so results posted back run; the
            // outer loop repeats because that UI work can start new tasks.
            while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
                Thread.sleep(10);
            }
            // Idling for 500 ms also advances the clock, so delayed posts due within that time
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } while (pool.getCompletedTaskCount() < pool.getTaskCount());
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            next = null; // a system screen, such as the permission request
        }
        // Nothing started and the top still alive: the screen is stable and nothing moves.
        if (next == null && !top().isFinishing()) {
            return;
        }
        // The top is paused and stopped before any change, as when another activity covers it or
        // it finishes.
        screens.peek().pause().stop();
        if (next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!screens.isEmpty()) {
                screens.pop().destroy();
            }
        } else if (top().isFinishing()) {
            screens.pop().destroy();
        }
        if (next != null) {
            launch(next);
        } else if (!screens.isEmpty()) {
            // Returning to the activity below replays restart, resume and focus, then settles
            // again since its onResume may start or finish more screens.
            screens.peek().restart().resume().windowFocusChanged(true);
            settle();
        }
    }

    /**
     * Clicks the view showing text, in the open dialog first, or its nearest clickable parent.
     */
    void tap(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An open dialog covers the activity, so its views are searched first; a text not in the
        // dialog falls back to the activity.
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("Nothing on the screen shows " + text);
        }
        // Climbs from the matching TextView to its nearest clickable ancestor, such as a button
        // whose label is a child text; a clickable match is used itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private View find(View view, String text) {
        // Depth-first with children in order; the first shown TextView whose whole text equals the
        // argument wins, so hidden views and partial matches are skipped.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The texts of the visible views and the page of a web view, then those of the open dialog and the last toast.
     */
    String screen() {
        if (screens.isEmpty()) {
            // Printed once the last activity has finished.
            return "[closed]\n";
        }
        StringBuilder out = new StringBuilder("[" + top().getClass().getSimpleName() + "]\n");
        texts(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            // Reset after printing so the next screen shows only a newer toast.
            ShadowToast.reset();
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof WebView && view.isShown()) {
            // A web view contributes its loaded URL rather than its page text.
            out.append(((WebView) view).getUrl()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
