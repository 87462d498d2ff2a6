package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast for the whole app: each message replaces the one shown before.
 */
public class SingleToast {

    private final Context context;
    private Toast toast;

    public SingleToast(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void show(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
