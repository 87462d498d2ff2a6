/*
 * Reads and writes the system screen brightness level and brightness mode through Settings.System,
 * using the application's ContentResolver from DzApplication. Each setter stores the value and
 * then calls notifyChange on that setting's URI so registered observers learn of the change. The
 * getters return -1 when the setting cannot be found.
 */
package cn.com.teldadex.app.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

import cn.com.teldadex.dz.application.DzApplication;

/**
 * Description: 屏幕亮度调节工具类
 */
public class BrightnessUtils {
    /**
     * Description: 得到当前屏幕的亮度值
     *
     * @return 亮度值，读取失败时为-1
     */
    public static int getScreenBrightness() {
        // -1 stays as the result when the setting is missing, because the catch only prints the
        // stack trace.
        int nowBrightnessValue = -1;
        try {
            ContentResolver resolver = DzApplication.getInstance().getContentResolver();
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /***
     * Description: 得到当前屏幕的亮度模式
     */
    public static int getScreenBrightnessMode() {
        int mode = -1;
        try {
            mode = Settings.System.getInt(DzApplication.getInstance().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * Description: 设置当前屏幕的亮度值
     * Requires:<uses-permission android:name="android.permission.WRITE_SETTINGS" />
     * NOTE：亮度的取值范围在（0 ～ 255）之间
     */
    public static void setScreenBrightness(int paramInt) {
        // There is no catch here, so a failed write, for example a SecurityException without
        // write-settings permission, reaches the caller; setScreenBrightnessMode returns false
        // instead.
        Settings.System.putInt(DzApplication.getInstance().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, paramInt);
        Uri uri = Settings.System.getUriFor("screen_brightness");
        DzApplication.getInstance().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Description: 设置屏幕亮度模式
     * Requires:<uses-permission android:name="android.permission.WRITE_SETTINGS" />
     * NOTE:mode = AUTOMATIC.MANUAL
     */
    public static boolean setScreenBrightnessMode(int mode) {
        try {
            // Mode values are Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL (0) or
            // SCREEN_BRIGHTNESS_MODE_AUTOMATIC (1). Any exception during the write or the notify
            // makes the method return false rather than throw.
            Settings.System.putInt(DzApplication.getInstance().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            Uri uri = Settings.System.getUriFor("screen_brightness_mode");
            DzApplication.getInstance().getContentResolver().notifyChange(uri, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
