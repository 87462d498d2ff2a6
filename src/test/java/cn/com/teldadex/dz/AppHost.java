package cn.com.teldadex.dz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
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
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.IdentityHashMap<>();
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private final java.util.Map<String, Service> services = new java.util.HashMap<>();

    /**
     * The system's part for a service of the app: creates it once, answers its binds with its
     * binder, and (in runUntil) hands it the intents that start it.
     */
    public <T extends Service> T serve(Class<T> cls) {
        Service service = services.get(cls.getName());
        if (service == null) {
            service = Robolectric.buildService(cls).create().get();
            services.put(cls.getName(), service);
            ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), cls);
            Intent bind = new Intent().setComponent(name);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name,
                    service.onBind(bind));
        }
        return cls.cast(service);
    }

    /** Starts the launcher activity with the MAIN intent, as the phone's launcher does. */
    public Activity launch(Class<? extends Activity> launcher) {
        // A new process: the preference stores the app keeps in statics are opened afresh (an
        // earlier test's process left them holding its session).
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.teldadex.app.utils.PreferenceHelper.class, "defaultPrefs", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.teldadex.app.utils.PreferenceHelper.class, "recordPrefs", null);
        cn.com.teldadex.app.utils.PreferenceHelper.init(RuntimeEnvironment.getApplication());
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
        org.robolectric.android.controller.ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        reached.add(activity);
        return activity;
    }

    /** The user leaves the activity: it finishes and the system pauses, stops and destroys it. */
    public void close(Activity activity) {
        activity.finish();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        for (Activity below : reached) {
            if (!below.isFinishing()) {
                task.topActivity = below.getComponentName();
            }
        }
        shadowOf((android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        controllers.get(activity).pause().stop().destroy();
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
            Intent command;
            while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Service service = command.getComponent() == null ? null : services.get(command.getComponent().getClassName());
                if (service != null) {
                    service.onStartCommand(command, 0, 1);
                }
            }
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
        // The prompt is gone: the activity may ask again, as after the system's dispatch.
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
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
