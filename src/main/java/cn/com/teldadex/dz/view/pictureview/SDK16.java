/*
 * Wraps the Jelly Bean level View.postOnAnimation call in one static helper that other classes can
 * call.
 */
package cn.com.teldadex.dz.view.pictureview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
