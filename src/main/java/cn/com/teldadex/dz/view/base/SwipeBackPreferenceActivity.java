/*
 * Adds swipe-to-close to a PreferenceActivity the same way BaseSwipeBackActivity does for
 * BaseActivity. A SwipeBackHelper is created in onCreate and notified again in onPostCreate, and
 * its layout serves the gesture toggle and the scripted close.
 */
package cn.com.teldadex.dz.view.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import cn.com.teldadex.dz.view.widget.swipeback.SwipeBackHelper;
import cn.com.teldadex.dz.view.widget.swipeback.SwipeBackInterface;
import cn.com.teldadex.dz.view.widget.swipeback.SwipeBackLayout;

/**
 * A preference activity: make activity swipeback and take care of the activity navigation.
 */
public class SwipeBackPreferenceActivity extends PreferenceActivity
        implements SwipeBackInterface {

    /**
     * Null until onCreate runs; the layout methods depend on it.
     */
    private SwipeBackHelper swipeBackHelper;

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Falls back to the helper for views outside the content tree; before onCreate the plain
        // result is returned.
        if (v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostActivityCreate();
    }

    /**
     * Scroll out contentView and finish the activity
     */
    @Override
    public void scrollToFinishActivity() {
        // Unlike BaseSwipeBackActivity, this does not convert the window to translucent before
        // scrolling out.
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }
}
