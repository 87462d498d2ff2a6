/*
 * Posts delayed Runnables to one static Handler bound to the main Looper, so they run on the UI
 * thread whatever thread calls.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work later on the main thread.
 */
final class MainThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadHandler() {
    }

    static void postDelayed(Runnable r, long delayMillis) {
        HANDLER.postDelayed(r, delayMillis);
    }
}
