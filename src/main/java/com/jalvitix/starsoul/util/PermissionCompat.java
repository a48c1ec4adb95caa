/*
 * Lets callers skip version checks: below API 23 isGranted always answers true and request does
 * nothing, so no permission result comes back there. A null or empty name is also reported as
 * granted without asking the system.
 */
package com.jalvitix.starsoul.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions, which exist from API 23; below it every permission is granted at install.
 */
public class PermissionCompat {
    private PermissionCompat() {
    }

    /** An empty name names no permission, so there is nothing to ask for. */
    public static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission == null || permission.isEmpty()) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
