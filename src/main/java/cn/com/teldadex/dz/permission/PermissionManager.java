package cn.com.teldadex.dz.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the runtime permissions that no screen asks for itself: the phone state that
 * TTSService's call listener needs. Storage is asked by MainActivity.checkStoragePermission and
 * the camera by the scan button, so this asks only once storage is granted, because a second
 * request while one is showing is answered at once with empty results.
 */
public final class PermissionManager {

    private static final int REQUEST_PERMISSIONS = 6;

    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void checkPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS);
        }
    }
}
