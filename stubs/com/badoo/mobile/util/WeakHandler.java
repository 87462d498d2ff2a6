// Stand-in for com.badoo.mobile.util.WeakHandler (android-weak-handler, not served by a registry):
// a Handler wrapper on the given or current looper. This object holds the callback and the posted
// Runnables; the looper's queue reaches them only through weak references, so a pending message
// does not keep its owner alive.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This stub offers only post, postDelayed, removeCallbacks, sendMessage, sendEmptyMessage and
 * removeMessages, whereas the library's WeakHandler mirrors the Handler API and also has calls
 * such as sendMessageDelayed, postAtTime and removeCallbacksAndMessages.
 */
public class WeakHandler {
    private final Handler handler;
    private final Handler.Callback callback;
    // The Runnable posted for each caller's Runnable.
    private final Map<Runnable, Runnable> posted = new HashMap<>();

    public WeakHandler() {
        this(Looper.myLooper(), null);
    }

    public WeakHandler(Handler.Callback callback) {
        this(Looper.myLooper(), callback);
    }

    public WeakHandler(Looper looper) {
        this(looper, null);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        handler = new Handler(looper, new WeakCallback(callback));
    }

    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        Runnable w;
        synchronized (posted) {
            w = posted.remove(r);
        }
        if (w != null) {
            handler.removeCallbacks(w);
        }
    }


    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }


    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }


    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    private Runnable wrap(Runnable r) {
        synchronized (posted) {
            Runnable w = posted.get(r);
            if (w == null) {
                w = new WeakRunnable(this, r);
                posted.put(r, w);
            }
            return w;
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> target;

        WeakRunnable(WeakHandler owner, Runnable target) {
            this.owner = new WeakReference<>(owner);
            this.target = new WeakReference<>(target);
        }

        @Override
        public void run() {
            Runnable r = target.get();
            WeakHandler h = owner.get();
            if (r == null || h == null) {
                return;
            }
            synchronized (h.posted) {
                if (!h.handler.hasCallbacks(this)) {
                    h.posted.remove(r);
                }
            }
            r.run();
        }
    }

    private static class WeakCallback implements Handler.Callback {
        private final WeakReference<Handler.Callback> target;

        WeakCallback(Handler.Callback target) {
            this.target = new WeakReference<>(target);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Handler.Callback cb = target.get();
            return cb != null && cb.handleMessage(msg);
        }
    }
}
