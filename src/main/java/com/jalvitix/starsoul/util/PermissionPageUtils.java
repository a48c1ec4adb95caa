/*
 * Remembers one activity in a static field and uses it to start the system app-details screen for
 * that activity's package. jumpPermissionPage does nothing until SetPermissionContext has stored
 * an activity. If starting the screen throws, it only logs a warning under the "Unity" tag.
 */
package com.jalvitix.starsoul.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Opens this app's page in the system settings, where the player can grant what was denied.
 */
public class PermissionPageUtils {
    private static Activity mContext;

    private PermissionPageUtils() {
    }

    public static void SetPermissionContext(Activity activity) {
        mContext = activity;
    }

    public static void jumpPermissionPage() {
        if (mContext == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.w("Unity", "no settings page: " + e);
        }
    }
}
