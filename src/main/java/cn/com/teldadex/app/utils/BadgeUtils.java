/*
 * Publishes an unread count to launchers that listen for the badge-count broadcast. It addresses
 * the broadcast to this app's launcher activity, whose package and class names come from the
 * launch intent the package manager resolves.
 */
package cn.com.teldadex.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标
 */
public final class BadgeUtils {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeUtils() {
    }

    /**
     * 设置桌面图标上的未读数, 0为清除; 通过支持角标广播的桌面显示
     */
    public static void applyCount(Context context, int count) {
        if (context == null) {
            return;
        }
        // With no launch intent or no component there is no activity to badge, so the method
        // returns without broadcasting.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are sent as 0, so for example -3 clears the badge just like 0 does.
        intent.putExtra("badge_count", Math.max(0, count));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
