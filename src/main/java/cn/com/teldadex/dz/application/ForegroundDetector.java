/*
 * Tracks whether any of the app's activities is in the foreground by watching pause and resume
 * callbacks, and tells listeners when that state flips. A pause does not count as going to the
 * background right away. It schedules a check 500 ms later, and a resume in between cancels it, so
 * moving from one activity to the next is not reported as leaving the app. Each resume also
 * records the current activity, or its parent, in AppSettings. One shared instance registers
 * itself through init, and getInstance throws until that has happened.
 */
package cn.com.teldadex.dz.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.com.teldadex.dz.config.AppSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    /**
     * Delay between a pause and the background check; a resume arriving within it cancels the
     * pending check.
     */
    public static final long BACKGROUND_DELAY_MS = 500;

    private static ForegroundDetector instance;
    public static final String TAG = ForegroundDetector.class.getName();

    private boolean foreground = false;
    /**
     * Starts with foreground false, so the first resume is reported as coming to the foreground.
     */
    private boolean paused = true;
    /**
     * Created with the looper of the thread that runs init, and the delayed checks run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private Runnable backgroundCheck;

    public static ForegroundDetector getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    public static ForegroundDetector getOrInit(Application application) {
        if (instance == null) {
            instance = init(application);
        }
        return instance;
    }

    /**
     * Works from any context whose application context is the Application; otherwise it throws.
     */
    public static ForegroundDetector getOrInitFromContext(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            if (appContext instanceof Application) {
                return init((Application) appContext);
            }
            throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
        }
        return instance;
    }

    /**
     * Later calls ignore their argument and return the existing instance, so the callbacks are
     * registered only once.
     */
    public static ForegroundDetector init(Application application) {
        if (instance == null) {
            instance = new ForegroundDetector();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public boolean isBackground() {
        return !foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        // Cancels any earlier pending check, so only the latest pause is tested.
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        handler.postDelayed(backgroundCheck = new Runnable() {
            @Override
            public void run() {
                // Flips to background only if no resume came since (paused is still true). For
                // example, pausing A at 0 ms and resuming B at 100 ms cancels the check, and
                // nothing is reported.
                if (foreground && paused) {
                    foreground = false;
                    Log.i(TAG, "went background");
                    for (ForegroundListener l : listeners) {
                        // Each listener is guarded, so one that throws does not stop the rest from
                        // being notified.
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, BACKGROUND_DELAY_MS);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        // For an activity embedded in a parent, the parent is recorded instead.
        if (null != activity.getParent()) {
            AppSettings.currentActivity = activity.getParent();
        } else {
            AppSettings.currentActivity = activity;
        }
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        // Listeners hear onBecameForeground only on the transition from background, not on every
        // resume.
        if (wasBackground) {
            Log.i(TAG, "went foreground");
            for (ForegroundListener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    public interface ForegroundListener {
        void onBecameBackground();
        void onBecameForeground();
    }
}
