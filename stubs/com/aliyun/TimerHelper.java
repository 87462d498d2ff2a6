// Stand-in for the vendor's com.aliyun.TimerHelper (analytics timing helper, not served): times a
// reading or listening window on the main thread. After timer(start) the listener's onNext runs
// every 10 s (heartbeat) and its onTimer once the window reaches 60 s from the observer time, after
// which a new 60 s window starts; updateObserverTime moves the window's start, unsubscribe stops.
package com.aliyun;

import android.os.Handler;
import android.os.Looper;

public class TimerHelper {

    public abstract static class TimerListener {
        public void onNext() {
        }

        public abstract void onTimer();
    }

    private static final long HEARTBEAT_MS = 10_000;

    private static final long WINDOW_MS = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TimerListener listener;

    private boolean running;

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            listener.onNext();
            if (running) {
                handler.postDelayed(this, HEARTBEAT_MS);
            }
        }
    };

    private final Runnable window = new Runnable() {
        @Override
        public void run() {
            listener.onTimer();
            if (running) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, WINDOW_MS);
            }
        }
    };

    public TimerHelper(TimerListener listener) {
        this.listener = listener;
    }

    /** Starts timing a window that began at startTime (ms since the epoch). */
    public void timer(long startTime) {
        unsubscribe();
        running = true;
        scheduleWindow(startTime);
        handler.postDelayed(heartbeat, HEARTBEAT_MS);
    }

    /** The current window now began at time (ms since the epoch). */
    public void updateObserverTime(long time) {
        if (running) {
            handler.removeCallbacks(window);
            scheduleWindow(time);
        }
    }

    public void unsubscribe() {
        running = false;
        handler.removeCallbacks(heartbeat);
        handler.removeCallbacks(window);
    }

    private void scheduleWindow(long from) {
        long elapsed = System.currentTimeMillis() - from;
        handler.postDelayed(window, Math.max(0, WINDOW_MS - elapsed));
    }
}
