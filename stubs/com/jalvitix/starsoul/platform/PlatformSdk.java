/*
 * Stand-in for the publisher's platform SDK (sign-in and billing), which the game's build brings.
 * It logs each call it receives under the tag "PlatformSdk"; it signs no one in and sells
 * nothing.
 */
package com.jalvitix.starsoul.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Arrays;

public final class PlatformSdk {
    private static final String TAG = "PlatformSdk";

    private PlatformSdk() {
    }

    public static void OnCreate() {
        Log.i(TAG, "OnCreate");
    }

    public static void Init(Activity activity) {
        Log.i(TAG, "Init " + activity.getLocalClassName());
    }

    public static void OnStart() {
        Log.i(TAG, "OnStart");
    }

    public static void OnResume() {
        Log.i(TAG, "OnResume");
    }

    public static void OnPause() {
        Log.i(TAG, "OnPause");
    }

    public static void OnStop() {
        Log.i(TAG, "OnStop");
    }

    public static void OnRestart() {
        Log.i(TAG, "OnRestart");
    }

    public static void OnDestroy() {
        Log.i(TAG, "OnDestroy");
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "OnActivityResult " + requestCode + " " + resultCode);
    }

    public static void OnNewIntent(Intent intent) {
        Log.i(TAG, "OnNewIntent " + intent.getAction());
    }

    public static void OnConfigurationChanged(Configuration configuration) {
        Log.i(TAG, "OnConfigurationChanged orientation " + configuration.orientation);
    }

    public static void OnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "OnRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions)
            + " " + Arrays.toString(grantResults));
    }

    public static void OnBackPressed() {
        Log.i(TAG, "OnBackPressed");
    }
}
