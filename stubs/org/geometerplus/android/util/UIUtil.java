// Stand-in for the FBReader engine's UI helpers: error messages as toasts, and an executor that runs work off the
// main thread and its follow-up on it.
package org.geometerplus.android.util;

import android.app.Activity;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public class UIUtil {
    public static void showErrorMessage(Activity activity, String resourceKey) {
        showErrorMessage(activity, resourceKey, null);
    }

    /** This stand-in has no message texts, so the key (and the parameter) is shown. */
    public static void showErrorMessage(final Activity activity, String resourceKey, String parameter) {
        if (activity == null) {
            return;
        }
        final String message = parameter != null ? resourceKey + ": " + parameter : resourceKey;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static ZLApplication.SynchronousExecutor createExecutor(final Activity activity, String key) {
        return new ZLApplication.SynchronousExecutor() {
            @Override
            public void execute(final Runnable action, final Runnable uiPostAction) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        action.run();
                        if (uiPostAction != null) {
                            activity.runOnUiThread(uiPostAction);
                        }
                    }
                }).start();
            }
        };
    }
}
