/*
 * Drives StartActivity with Robolectric and checks only what it leaves behind: log lines under the
 * "Unity", "PlatformSdk", "UnityPlayer" and back tags, window flags and decor visibility,
 * AndroidTools' static fields, permission requests and started intents. Most tests build a fresh
 * activity with setup(), which takes it through create, start and resume, then call its methods
 * directly. Further lifecycle steps go through the ActivityController.
 */
package com.jalvitix.starsoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Only these three navigation bits are compared, through a mask, so other visibility bits the
     * activity sets cannot break the check.
     */
    private static final int HIDDEN_NAVIGATION = View.SYSTEM_UI_FLAG_IMMERSIVE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only message text in logging order, so whole sequences can be compared with
        // List.of.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /**
     * Full screen means three things here: the window flag, the short-edges cutout mode that
     * NotchTools sets only on API 28 and up, and the hidden-navigation bits on the decor view.
     */
    private static void assertFullScreen(StartActivity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
            attributes.layoutInDisplayCutoutMode);
        assertEquals(HIDDEN_NAVIGATION,
            activity.getWindow().getDecorView().getSystemUiVisibility() & HIDDEN_NAVIGATION);
    }

    @Test
    public void launchOpensFullScreenUnderTheManifestTheme() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();

        assertTrue(activity.isResumed());
        assertTrue(logs("Unity").contains("OnCreate StartActivity"));
        assertEquals(R.style.MSOBootTheme, activity.getThemeResId());
        assertEquals("Star Soul", activity.getTitle().toString());
        // windowFullscreen is read with a default of false, so a theme lacking the attribute
        // fails.
        TypedArray theme = activity.obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        assertTrue(theme.getBoolean(0, false));
        theme.recycle();
        assertFullScreen(activity);
    }

    @Test
    public void everyLifecycleCallbackReachesPlatformSdk() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        // After the restart the expected log shows OnStart and OnResume again, in that order.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("com.jalvitix.starsoul.PUSH"));
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        // Result code -1 is Activity.RESULT_OK, which the expected line "OnActivityResult 7 -1"
        // carries along with request code 7.
        shadowOf(activity).receiveResult(pick, -1, new Intent());
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        // ORIENTATION_LANDSCAPE is 2, which gives the expected line "OnConfigurationChanged
        // orientation 2".
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.INTERNET}, new int[]{0});
        activity.onBackPressed();
        controller.pause().stop().destroy();

        // Expected lines follow the calls above one for one: "Init StartActivity" comes right
        // after OnCreate, and the final pause, stop and destroy come last.
        assertEquals(List.of("OnCreate", "Init StartActivity", "OnStart", "OnResume", "OnPause", "OnStop",
            "OnRestart", "OnStart", "OnResume", "OnNewIntent com.jalvitix.starsoul.PUSH",
            "OnActivityResult 7 -1", "OnConfigurationChanged orientation 2",
            "OnRequestPermissionResult 200 [android.permission.INTERNET] [0]", "OnBackPressed",
            "OnPause", "OnStop", "OnDestroy"), logs("PlatformSdk"));
    }

    @Test
    public void backStaysInGameWhileTheGameAsksAndFinishesOtherwise() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        StartActivity.SetBackStaysInGame(true, "menu open");
        // 25 presses log at most BACK_LINES_MAX lines with the "a Back reached" text, so this
        // count holds only while that cap is 25 or less.
        for (int i = 0; i < 25; i++) activity.onBackPressed();
        assertFalse(activity.isFinishing());
        long backLines = logs(StartActivity.BACK_LOG_TAG).stream()
            .filter(message -> message.startsWith("[Back] a Back reached")).count();
        assertEquals(StartActivity.BACK_LINES_MAX, backLines);

        // The flag is static, so turning it off is what lets the very next press finish the
        // activity.
        StartActivity.SetBackStaysInGame(false, "menu closed");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landscapeBandChangesAreSentToTheGameOnce() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The listener field is fed angles directly, so no sensor is needed.
        OrientationEventListener listener = activity.mOrientationListener;
        // Starts with -1, the unknown angle, then angles near 0, 90, 45 and 180; after this loop
        // the stored angle is 90, and after the next it is 270.
        for (int degrees : new int[]{-1, 5, 85, 95, 45, 180}) listener.onOrientationChanged(degrees);
        assertEquals(90.0F, AndroidTools.getDeviceOrientation(), 0.0F);
        for (int degrees : new int[]{265, 275}) listener.onOrientationChanged(degrees);
        // All eight angles together give exactly these two messages in this order, so most of them
        // send nothing to the game.
        assertEquals(List.of("GameManager.OnChangeDeviceOrientation(2)", "GameManager.OnChangeDeviceOrientation(1)"),
            logs("UnityPlayer"));
        assertEquals(270.0F, AndroidTools.getDeviceOrientation(), 0.0F);
    }

    @Test
    public void focusReturningHidesNavigationAgainAndNotchIsReported() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(logs("Unity").contains("use android notch mode."));
        // Both the visibility bits and the full-screen flag are cleared, so the later
        // assertFullScreen proves that regaining focus puts them back.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        assertFullScreen(activity);
    }

    @Test
    public void batteryLevelIsKeptUntilDestroy() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Level 37 on a scale of 50 should be stored as 37 * 100 / 50 = 74.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50);
        app.sendBroadcast(battery);
        // The broadcast reaches the receiver only when the main looper runs its queue.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(74, AndroidTools.getBatteryLevel());

        controller.pause().stop().destroy();
        // No receiver is left for the battery intent once the activity is destroyed.
        assertTrue(shadowOf(app).getReceiversForIntent(battery).isEmpty());
    }

    @Test
    public void permissionsNotYetGrantedAreRequestedWithCode200() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With INTERNET already granted, the no-argument request asks for just the two permissions
        // below, in this order, under code 200.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        activity.requestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE),
            List.of(request.requestedPermissions));

        activity.requestPermission(Manifest.permission.READ_PHONE_STATE);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE),
            List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // A second activity with everything granted makes no request at all, so the last request
        // stays null.
        StartActivity granted = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        granted.requestPermission();
        granted.requestPermission(Manifest.permission.READ_PHONE_STATE);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void jumpPermissionOpensThisAppsSettingsPage() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.jumpPermission();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The URI carries this app's own package name under the "package" scheme.
        assertEquals(Uri.parse("package:com.jalvitix.starsoul"), started.getData());
    }

    @Test
    public void deviceIdsNeedPermissionAndValue() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setImei("490154203237518");
        shadowOf(telephony).setSubscriberId("310150123456789");
        // The telephony values are set, but without READ_PHONE_STATE and with no stored ANDROID_ID
        // both answers are empty strings.
        assertEquals("", activity.getIMEI());
        assertEquals("", activity.getAndroidId());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // ANDROID_ID is written into Settings.System for the activity to read back.
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3d4");
        assertEquals("490154203237518", activity.getIMEI());
        assertEquals("", activity.getIMSI());
        assertEquals("a1b2c3d4", activity.getAndroidId());
    }

    @Test
    public void openMarketUsesTheStoreAppWhenInstalled() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.example.store";
        // Installing the package makes the first OpenMarket target it. The second call names a
        // package that is not installed, so its view intent has no package set.
        shadowOf(activity.getPackageManager()).installPackage(store);
        String url = "market://details?id=com.jalvitix.starsoul";

        activity.OpenMarket("com.example.store", url);
        Intent inStore = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, inStore.getAction());
        assertEquals(Uri.parse(url), inStore.getData());
        assertEquals("com.example.store", inStore.getPackage());

        activity.OpenMarket("com.example.missing", url);
        Intent anywhere = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(url), anywhere.getData());
        assertNull(anywhere.getPackage());
    }
}
