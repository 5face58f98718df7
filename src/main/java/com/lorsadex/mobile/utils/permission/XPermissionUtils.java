/*
 * Keeps the one pending request in static fields. requestPermissions either answers at once or
 * records the code, activity and listener and asks the system. onRequestPermissionsResult must be
 * fed the results from outside. It matches the code, clears the listener, and reports either
 * granted or the denied list.
 */
package com.lorsadex.mobile.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions; the results come back through ChituSDK.onRequestPermissionsResult.
 */
public class XPermissionUtils {
    private static int requestCode;
    private static Activity activity;
    private static OnPermissionListener listener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Below API 23 nothing counts as denied, so the listener hears granted at once. This
            // also keeps the API-23 requestPermissions call below from running on older systems.
            if (Build.VERSION.SDK_INT >= 23
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // A new request overwrites any earlier one, so only the latest listener can be answered.
        XPermissionUtils.requestCode = requestCode;
        XPermissionUtils.activity = activity;
        XPermissionUtils.listener = listener;
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another code, or arriving when nothing is pending, are ignored.
        if (listener == null || requestCode != XPermissionUtils.requestCode) {
            return;
        }
        OnPermissionListener l = listener;
        // Cleared before the callback, so a repeated result is dropped and the listener may start
        // a new request from inside it.
        listener = null;
        List<String> denied = new ArrayList<>();
        boolean alwaysDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a "don't ask again" denial this check returns false, so one such
                // permission sets alwaysDenied. If A is denied with rationale true and B with
                // rationale false, the result is [A, B] and true.
                alwaysDenied |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            l.onPermissionGranted();
        } else {
            l.onPermissionDenied(denied.toArray(new String[0]), alwaysDenied);
        }
    }
}
