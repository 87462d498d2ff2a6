package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes a plain Toast, as Toast.makeText does.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
