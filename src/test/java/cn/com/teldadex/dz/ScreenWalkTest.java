/*
 * Walks the app from a launcher start to the screens a few taps away, and checks each screen it
 * reaches. It launches through the splash screen to the home screen and dismisses the prompt. It
 * then taps every home tab, opens login and register, signs in a new account, opens messages and,
 * from tab 1, search. Every tap goes through a window's decor view at the target's centre. Before
 * a tap is sent, hit predicts which view will take the touch. check walks the shown view tree, and
 * both record problems in faults. The test asserts faults once at the end, so a single run lists
 * every problem.
 */
package cn.com.teldadex.dz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;
import cn.com.teldadex.dz.view.activity.RegistActivity;
import cn.com.teldadex.dz.view.activity.SearchV3Activity;
import cn.com.teldadex.dz.view.activity.SplashActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 35: the screens within a few touches of the start, on a phone of 360 by 740 dp, reached by
 * touches on the controls. Each control shown (a view with an id that takes taps) has a size, lies
 * on the screen and is what a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    /**
     * These are compared with on-screen pixel positions in onScreen and set the size of the
     * scratch bitmap in settle.
     */
    private static final int WIDTH = 360;
    private static final int HEIGHT = 740;

    private final AppHost host = new AppHost();
    /**
     * Problems are collected here instead of failing at once, so one run reports every control on
     * every screen; they are asserted at the end of the test.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void theScreensNearTheStartShowEachControlWhereATouchReachesIt() {
        host.launch(SplashActivity.class);
        MainActivity main = host.runUntil(MainActivity.class, 60_000);
        assertNotNull(main);
        // The install-permission prompt over the home screen: its 取消.
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog has its own window, so the tap goes through the dialog's decor view and not
        // the activity's; android.R.id.button2 is the dialog's negative button.
        tap(prompt.getWindow().getDecorView(), prompt.findViewById(android.R.id.button2));
        TabLayout tabs = main.findViewById(R.id.home_tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tap(main, tabs.getTabAt(i).view);
            check(main, "tab " + i);
        }
        tap(main, shown(main, R.id.rl_login));
        // last returns null when no such activity is live, and check's assertNotNull then fails
        // with the screen name as its message.
        Activity login = last(LoginActivity.class);
        check(login, "login");
        tap(login, login.findViewById(R.id.tv_loginv2_register));
        check(last(RegistActivity.class), "register");

        Accounts.orgCurrent();
        main = Accounts.signIn(host, login, Accounts.register("walk1234"), "walk1234");
        // Lets the home screen that signIn returns run and draw before its message icon is looked
        // up and tapped.
        settle();
        tap(main, shown(main, R.id.messageIv));
        check(last(MessageActivity.class), "messages");

        // main now refers to the activity that signIn returned, so the tab layout is looked up
        // again on that instance.
        tap(main, ((TabLayout) main.findViewById(R.id.home_tabLayout)).getTabAt(1).view);
        tap(main, shown(main, R.id.rightBtn));
        check(last(SearchV3Activity.class), "search");
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** The activity of this class that the app started last. */
    private <T extends Activity> T last(Class<T> cls) {
        // The search runs from newest to oldest and skips finishing activities, so a screen that
        // has already closed is never returned.
        for (int i = host.reached.size() - 1; i >= 0; i--) {
            if (cls.isInstance(host.reached.get(i)) && !host.reached.get(i).isFinishing()) {
                return cls.cast(host.reached.get(i));
            }
        }
        return null;
    }

    /** The view with this id that lies on the screen now. */
    private static View shown(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        // collect keeps only shown views, so the first match in tree order that also lies wholly
        // on the screen wins; an id found only off screen throws.
        collect(activity.getWindow().getDecorView(), found);
        for (View v : found) {
            if (v.getId() == id && onScreen(v)) {
                return v;
            }
        }
        throw new AssertionError("not on the screen: " + activity.getResources().getResourceEntryName(id));
    }

    /** A finger's tap at the view's centre, through the window as the screen delivers it. */
    private void tap(Activity activity, View view) {
        tap(activity.getWindow().getDecorView(), view);
    }

    private void tap(View root, View view) {
        // A mismatch is recorded, but the tap is still delivered. The reached view may be the
        // target or any view inside it, because within walks up from reached.
        int[] at = centre(view);
        View reached = hit(root, at[0], at[1]);
        if (reached == null || !within(reached, view)) {
            faults.add("a touch does not reach " + name(view));
        }
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the same down time and point and are 50 ms apart, so the pair is
        // delivered as a single tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        settle();
    }

    private void settle() {
        // Gives the host a run bounded by 1_000 before frames are drawn.
        host.runUntil(Activity.class, 1_000);
        // The screen draws its frames, which carry a pager's scroll to the page chosen.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(WIDTH, HEIGHT, android.graphics.Bitmap.Config.ARGB_8888));
        // There are 40 frames of 16 ms, about 640 ms of main-looper time. Each frame draws every
        // reached activity's decor view into one scratch bitmap and then advances the looper.
        for (int frame = 0; frame < 40; frame++) {
            for (Activity activity : host.reached) {
                activity.getWindow().getDecorView().draw(canvas);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    private void check(Activity activity, String screen) {
        assertNotNull(screen, activity);
        // Runs pending main-looper work so that sizes and positions are current before they are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            // Checks are skipped for controls that are not clickable, have no id, or sit in a
            // pager, scroll or list and are off screen, since a swipe reaches them there.
            if (!v.isClickable() || v.getId() == View.NO_ID || inPage(v) && !onScreen(v)) {
                continue;
            }
            // Only the first branch that matches records a fault for each view. For example, a
            // clickable layout with no background, no content, not in a list and with no word over
            // it gets "no word or shape".
            if (!content(v) && v.getBackground() == null && !inList(v) && !wordOver(root, views, v)) {
                faults.add(screen + ": " + name(v) + " has no word or shape");
            } else if (content(v) && (v.getWidth() == 0 || v.getHeight() == 0)) {
                faults.add(screen + ": " + name(v) + " is 0 px");
            } else if (content(v) && !inPage(v) && !onScreen(v)) {
                faults.add(screen + ": " + name(v) + " is off the screen");
            } else if (content(v) && onScreen(v)) {
                int[] at = centre(v);
                View reached = hit(root, at[0], at[1]);
                // A cover is reported only when neither view contains the other. A child that
                // takes the touch at its parent's centre is fine.
                if (reached != null && !within(reached, v) && !within(v, reached)) {
                    faults.add(screen + ": " + name(v) + " is covered by " + name(reached));
                }
            }
        }
    }

    private static void collect(View v, List<View> out) {
        // A view that is not shown ends the walk of its whole subtree.
        if (!v.isShown()) {
            return;
        }
        out.add(v);
        // A WebView's children are not walked here, matching hit.
        if (v instanceof ViewGroup && !(v instanceof android.webkit.WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A word or picture of its own, or inside it. */
    private static boolean content(View v) {
        if (v instanceof TextView) {
            // A hint alone counts, so an empty input with a hint has content.
            return ((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null;
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // Only VISIBLE children are searched, recursively at any depth.
                if (child.getVisibility() == View.VISIBLE && content(child)) {
                    return true;
                }
            }
        }
        // This is the last fallback, so any view with a background counts as content.
        return v.getBackground() != null;
    }

    /** A word drawn over the control's centre by a view that lets the touch through to it. */
    private static boolean wordOver(View root, List<View> views, View control) {
        int[] at = centre(control);
        // A word counts only if the control itself is the topmost hit at its centre. That means
        // the word's view lets the touch through, which hit allows for a non-clickable view
        // without a background.
        if (hit(root, at[0], at[1]) != control) {
            return false;
        }
        for (View v : views) {
            int[] c = centre(v);
            // This tests whether the control's centre lies within the word's half-width and
            // half-height of the word's centre. For example, a 100x40 text centred at (180,300)
            // and a control centred at (200,310) give 20≤50 and 10≤20, so it counts.
            if (v instanceof TextView && !v.isClickable() && content(v) && Math.abs(c[0] - at[0]) <= v.getWidth() / 2
                    && Math.abs(c[1] - at[1]) <= v.getHeight() / 2) {
                return true;
            }
        }
        return false;
    }

    /** Inside a pager, a scroll or a list, where the rest of the content is reached by a swipe. */
    private static boolean inPage(View v) {
        // The walk climbs parents while they are Views and stops at the decor view, whose parent
        // is not a View.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof androidx.viewpager.widget.ViewPager || p instanceof android.widget.ScrollView
                    || p instanceof android.widget.HorizontalScrollView || inList((View) p)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof androidx.recyclerview.widget.RecyclerView || p instanceof android.widget.AbsListView) {
                return true;
            }
        }
        return false;
    }

    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The whole rectangle must fit in 0..WIDTH and 0..HEIGHT, and zero size fails. A view at x
        // 300 with width 80 ends at 380, which is more than 360, so it is off screen.
        return v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= WIDTH && at[1] + v.getHeight() <= HEIGHT;
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Integer division rounds the centre down, so a 5 px wide view at x 10 gives 12.
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** The view a touch at this point goes to first: the topmost shown one that takes taps or draws a background. */
    private static View hit(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The right and bottom edges are outside, so a point at x = left + width misses.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup && !(v instanceof android.webkit.WebView)) {
            // Children are searched from last to first because later children draw on top.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View h = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (h != null) {
                    return h;
                }
            }
        }
        // A view that neither takes taps nor draws a background lets the touch pass. The search
        // then goes on to earlier siblings and finally the parent.
        return v.isClickable() || v.getBackground() != null ? v : null;
    }

    private static boolean within(View inner, View outer) {
        // The walk starts at inner itself, so a view lies within itself.
        for (Object p = inner; p instanceof View; p = ((View) p).getParent()) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    private static String name(View v) {
        // Ids of zero or below, which include NO_ID, have no resource name to look up.
        return v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "");
    }
}
