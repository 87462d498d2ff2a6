/*
 * Converts dp to pixels using the display density from the context's resources. dip2px and dpToPx
 * call dp2px. Screen width and status-bar height are read from AppEnvironment.
 */
package cn.com.teldadex.app.utils;

import android.content.Context;

import cn.com.teldadex.dz.config.AppEnvironment;

/**
 * dp/px转换和屏幕尺寸
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return AppEnvironment.getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        return AppEnvironment.getStatusBarHeight(context);
    }
}
