// Stand-in for TakePhoto's PermissionManager, under the name the tree's
// org.devio.takephoto.permission.PermissionInvocationHandler uses (TakePhoto is not served by a
// registry): decides whether a PhotoTaker call needs the camera or storage permission, asks for
// what is missing, and once the user answers makes the waiting call again or fails it.
package org.devio.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.devio.takephoto.app.PhotoTaker;
import org.devio.takephoto.model.InvocationInfo;
import org.devio.takephoto.model.TContextWrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionResult {
    private static final int REQUEST_CODE = 2000;

    public enum Decision {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    private PermissionResult() {
    }

    public static Decision checkPermission(TContextWrap contextWrap, Method method) {
        String name = method.getName();
        List<String> needed = new ArrayList<>();
        if ("onPickFromCaptureWithCrop".equals(name)) {
            needed.add(Manifest.permission.CAMERA);
        } else if (!"onPickFromGalleryWithCrop".equals(name)) {
            return Decision.NOT_NEED;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String p : needed) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return Decision.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return Decision.WAIT;
    }

    public static Decision onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return Decision.NOT_NEED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return Decision.DENIED;
            }
        }
        return grantResults.length > 0 ? Decision.GRANTED : Decision.DENIED;
    }

    public static void handlePermissionsResult(Activity activity, Decision decision, InvocationInfo invocation,
                                               PhotoTaker.TakeResultListener listener) {
        if (Decision.DENIED.equals(decision)) {
            listener.takeFail(null, "没有相机或存储权限");
        } else if (Decision.GRANTED.equals(decision) && invocation != null) {
            try {
                invocation.getMethod().invoke(invocation.getProxy(), invocation.getArgs());
            } catch (Exception e) {
                listener.takeFail(null, e.getMessage());
            }
        }
    }
}
