package cn.com.teldadex.dz.view.widget.swipeback;

import android.app.Activity;

/**
 * Window helpers of the swipe-back screens.
 */
public final class SwipeBackUtils {

    private SwipeBackUtils() {
    }

    /** Makes the window translucent, so the activity below shows while this one slides away. */
    public static void convertActivityToTranslucent(Activity activity) {
        activity.setTranslucent(true);
    }
}
