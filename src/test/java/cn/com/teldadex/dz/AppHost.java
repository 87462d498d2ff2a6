package cn.com.teldadex.dz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a phone, in Robolectric: starts activities as the system would when the app
 * asks for them, runs the main looper while the app's background work answers, grants the
 * permissions the app asks for, and takes screenshots.
 */
public final class AppHost {

    public final List<Activity> reached = new ArrayList<>();
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Starts the launcher activity with the MAIN intent, as the phone's launcher does. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), launcher));
        return start(main);
    }

    public Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        reached.add(activity);
        return activity;
    }

    /**
     * Runs the main looper until an activity of the given class is started (and started here
     * too), or the time is up. Returns it, or null.
     */
    public <T extends Activity> T runUntil(Class<T> wanted, long millis) {
        return run(wanted, millis, true) == null ? null : wanted.cast(reached.get(reached.size() - 1));
    }

    /**
     * Runs the main looper as runUntil does until the app asks for an activity of the given
     * class, and returns the Intent it asks with, without starting that one. Or null.
     */
    public Intent runUntilAsked(Class<? extends Activity> wanted, long millis) {
        return run(wanted, millis, false);
    }

    private Intent run(Class<? extends Activity> wanted, long millis, boolean startWanted) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Activity activity : new ArrayList<>(reached)) {
                grantRequestedPermissions(activity);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (!startWanted && wanted.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
                Activity started = start(next);
                if (wanted.isInstance(started)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return next;
                }
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /** The user taps "allow" on the system's permission prompt. */
    private void grantRequestedPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || activity.isFinishing() || !answered.add(request)) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Saves what the activity's window shows as a PNG. */
    public static File screenshot(Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
