/*
 * Adds swipe-to-close to a BaseActivity by forwarding lifecycle calls to a SwipeBackHelper created
 * in onCreate. The helper gets onActivityCreate right after super.onCreate and
 * onPostActivityCreate after super.onPostCreate. Its SwipeBackLayout then backs the gesture toggle
 * and the scripted close.
 */
package cn.com.teldadex.dz.view.base;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.widget.swipeback.SwipeBackHelper;
import cn.com.teldadex.dz.view.widget.swipeback.SwipeBackInterface;
import cn.com.teldadex.dz.view.widget.swipeback.SwipeBackLayout;
import cn.com.teldadex.dz.view.widget.swipeback.SwipeBackUtils;

/**
 * A base class: make activity swipeback and take care of the activity navigation.
 */
public abstract class BaseSwipeBackActivity
        extends BaseActivity
        implements SwipeBackInterface {

    /**
     * Null until onCreate; getSwipeBackLayout and every method using it must not be called before
     * then.
     */
    private SwipeBackHelper swipeBackHelper;

    @Override
    public <T extends View> T findViewById(int resId) {
        T findView = super.findViewById(resId);
        // Views not found in the content tree are looked up through the helper; before onCreate
        // the helper is null and the normal result is returned.
        if (findView == null && swipeBackHelper != null)
            return (T) swipeBackHelper.findViewById(resId);
        return findView;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostActivityCreate();
    }

    @Override
    public void onPostCreate(
            Bundle savedInstanceState, PersistableBundle persistentState) {
        // The framework's two-argument version delegates to onPostCreate(Bundle).
        super.onPostCreate(savedInstanceState, persistentState);
    }


    /**
     * Scroll out contentView and finish the activity
     */
    @Override
    public void scrollToFinishActivity() {
        // The activity is switched through SwipeBackUtils.convertActivityToTranslucent before the
        // layout scrolls its content out.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        // Forwards to the helper's layout, so onCreate must have run.
        getSwipeBackLayout().setEnableGesture(enable);
    }
}
