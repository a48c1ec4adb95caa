/*
 * Keeps device state in static volatile fields, so a thread reading a getter sees the latest
 * write. registerBatteryReceiver ties a receiver to the activity, and that receiver rewrites the
 * battery percentage on every battery-changed broadcast. unregisterBatteryReceiver detaches it and
 * clears the reference, so a repeat call, or one before any register, returns at once. The
 * orientation is only what setDeviceOrientation last passed in.
 */
package com.jalvitix.starsoul;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Device state that StartActivity keeps for the game: the battery level in percent (-1 until a
 * battery broadcast arrives) and the landscape orientation last reported (90 or 270, -1 before).
 */
public class AndroidTools {
    private static BroadcastReceiver batteryReceiver;
    private static volatile int batteryLevel = -1;
    private static volatile float deviceOrientation = -1.0F;

    public static void registerBatteryReceiver(Activity activity) {
        batteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percent of level over scale: 37 on a scale of 50 gives 3700 / 50 = 74; a
                // missing level (-1) or a scale of 0 or less gives -1 instead of dividing by zero.
                batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
            }
        };
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static void unregisterBatteryReceiver(Activity activity) {
        if (batteryReceiver == null) {
            return;
        }
        activity.unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void setDeviceOrientation(float orientation) {
        deviceOrientation = orientation;
    }

    public static float getDeviceOrientation() {
        return deviceOrientation;
    }
}
