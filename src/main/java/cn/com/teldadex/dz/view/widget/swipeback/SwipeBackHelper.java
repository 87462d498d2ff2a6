/*
 * Wraps an activity's content in a SwipeBackLayout in two steps: onActivityCreate clears the
 * window and decor backgrounds and creates the layout. onPostActivityCreate then moves the content
 * into it, once the content view exists.
 */
package cn.com.teldadex.dz.view.widget.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Puts an activity's content into a SwipeBackLayout: call onActivityCreate from onCreate and
 * onPostActivityCreate from onPostCreate.
 */
public class SwipeBackHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackground(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostActivityCreate() {
        // Needs onActivityCreate to have run first; otherwise swipeBackLayout is still null.
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        // Gives null before onActivityCreate, and before the attach the layout holds no content to
        // search.
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
