/*
 * Hosts the Unity player and passes most Activity callbacks to PlatformSdk, either before or after
 * the Unity base class handles them. onCreate sets up the platform SDK, the permission page
 * context, an orientation listener, a battery receiver and notch full-screen handling, and
 * onDestroy takes down the listener and the receiver. The orientation listener tells the Unity
 * object GameManager when the device turns to either landscape side. A static flag set through
 * SetBackStaysInGame decides whether Back finishes the activity. Public helpers request runtime
 * permissions, read device identifiers (returning "" on any failure) and open a store page.
 */
package com.jalvitix.starsoul;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.jalvitix.starsoul.notch.NotchTools;
import com.jalvitix.starsoul.notch.core.NotchProperty;
import com.jalvitix.starsoul.notch.core.OnNotchCallBack;
import com.jalvitix.starsoul.platform.PlatformSdk;
import com.jalvitix.starsoul.util.PermissionCompat;
import com.jalvitix.starsoul.util.PermissionPageUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends UnityPlayerActivity implements OnNotchCallBack {
    /**
     * Last orientation reported, in degrees. Starts at -1 so the first landscape reading always
     * sends a message; afterwards it only ever holds 90 or 270.
     */
    float curOrientation = -1.0F;
    /**
     * Built in InitOrientationListener during onCreate. onWindowFocusChanged and onDestroy
     * dereference it, so it must exist before either of them runs.
     */
    OrientationEventListener mOrientationListener;
    final String TAG = "Unity";

    /** Back gate, set through SetBackStaysInGame: true means the game answers
     *  Back itself, so a Back that reaches this activity must not finish it.
     *  Volatile: it may be written from a different thread than the one
     *  reading it. */
    private static volatile boolean sBackStaysInGame = false;

    /** Number of ignored Backs logged so far, capped at BACK_LINES_MAX so a
     *  held key cannot flood logcat. Greppable with the tag "[Back]". */
    private static int sBackLines = 0;

    static final String BACK_LOG_TAG = "Unity";
    static final int BACK_LINES_MAX = 20;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // PlatformSdk gets OnCreate before Init(this), and both run after super.onCreate has set
        // up the Unity player.
        PlatformSdk.OnCreate();
        Log.d("Unity", "OnCreate StartActivity");
        PlatformSdk.Init(this);
        PermissionPageUtils.SetPermissionContext(this);
        this.InitOrientationListener();
        AndroidTools.registerBatteryReceiver(this);
        // Passes this activity as the OnNotchCallBack as well, so the result comes back through
        // onNotchPropertyCallback.
        NotchTools.getFullScreenTools().fullScreenUseStatus(this, this);
        this.hideBottomUIMenu();
    }

    public void onStart() {
        // Unlike onCreate, this method and the other lifecycle forwarders notify PlatformSdk
        // before calling the superclass.
        PlatformSdk.OnStart();
        super.onStart();
    }

    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        Log.d("Unity", "use android notch mode.");
    }

    protected void onDestroy() {
        Log.d("Unity", "onDestroy StartActivity");
        PlatformSdk.OnDestroy();
        // Stops the sensor updates started in InitOrientationListener or onWindowFocusChanged.
        this.mOrientationListener.disable();
        // Pairs with registerBatteryReceiver in onCreate.
        AndroidTools.unregisterBatteryReceiver(this);
        super.onDestroy();
    }

    protected void onPause() {
        PlatformSdk.OnPause();
        super.onPause();
    }

    protected void onResume() {
        PlatformSdk.OnResume();
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSdk.OnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onNewIntent(Intent intent) {
        PlatformSdk.OnNewIntent(intent);
        super.onNewIntent(intent);
    }

    protected void onStop() {
        PlatformSdk.OnStop();
        super.onStop();
    }

    protected void onRestart() {
        PlatformSdk.OnRestart();
        super.onRestart();
    }

    /** Sets whether the game answers Back itself; while it does, this
     *  activity ignores Back instead of finishing. */
    public static void SetBackStaysInGame(boolean staysInGame, String reason) {
        // Takes effect from the next Back. reason is used only in the log line.
        sBackStaysInGame = staysInGame;
        Log.i(BACK_LOG_TAG, "[Back] the activity ignores Back: "
            + (staysInGame ? "on" : "off") + " (" + reason + ")");
    }

    /** While sBackStaysInGame is true, Back stops here and nothing is
     *  finished (logged at most BACK_LINES_MAX times). Otherwise Back
     *  finishes the activity as usual. */
    public void onBackPressed() {
        // PlatformSdk is told about every Back, including the ones the gate then ignores.
        PlatformSdk.OnBackPressed();
        if (sBackStaysInGame) {
            // The counter is static and never reset. After 20 ignored Backs in one process, no
            // more lines are logged, even if the gate is switched off and on again.
            if (sBackLines < BACK_LINES_MAX) {
                sBackLines++;
                Log.i(BACK_LOG_TAG, "[Back] a Back reached the activity and was ignored ("
                    + sBackLines + " of at most " + BACK_LINES_MAX
                    + " lines): the game answers Back itself");
            }
            return;
        }

        super.onBackPressed();
    }

    public void onConfigurationChanged(Configuration configuration) {
        PlatformSdk.OnConfigurationChanged(configuration);
        super.onConfigurationChanged(configuration);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PlatformSdk.OnRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus reapplies the navigation hiding and the full-screen state, because the
        // system can show the bars again while focus is away. This second call passes no notch
        // callback.
        if (hasFocus) {
            this.hideBottomUIMenu();
            NotchTools.getFullScreenTools().fullScreenUseStatus(this);
            if (this.mOrientationListener.canDetectOrientation()) {
                this.mOrientationListener.enable();
            }
        } else {
            this.mOrientationListener.enable();
        }
    }

    /**
     * 隐藏底部虚拟按键
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        try {
            // API 12 to 18 only hide the navigation bar. API 11 and lower match neither branch and
            // are left unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                // With IMMERSIVE (not the sticky variant), a swipe brings the bars back and clears
                // these flags. They return on the next call, for example at the next focus gain.
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOptions);

                // Also makes the navigation bar translucent for when it is shown again.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {

        }
    }

    private void InitOrientationListener() {
        // The callback below receives degrees 0 to 359, or ORIENTATION_UNKNOWN when the device
        // lies flat.
        this.mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int orientation) {
                if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // Readings within 10 degrees of 0 are ignored. For example, 95 falls in the
                    // 80–100 band, so it sends "2" and stores 90. A later 92 sends nothing because
                    // 90 is already stored, and 270 sends "1". Readings between bands, such as 45,
                    // change nothing.
                    if (orientation <= 350 && orientation >= 10) {
                        if (orientation > 80 && orientation < 100) {
                            if (StartActivity.this.curOrientation != 90.0F) {
                                UnityPlayer.UnitySendMessage("GameManager", "OnChangeDeviceOrientation", "2");
                                StartActivity.this.curOrientation = 90.0F;
                                // AndroidTools is given the same degree value that was just
                                // stored.
                                AndroidTools.setDeviceOrientation(StartActivity.this.curOrientation);
                            }
                        } else if (orientation > 170 && orientation < 190) {
                            // upside down: not reported
                        } else if (orientation > 260 && orientation < 280) {
                            if (StartActivity.this.curOrientation != 270.0F) {
                                UnityPlayer.UnitySendMessage("GameManager", "OnChangeDeviceOrientation", "1");
                                StartActivity.this.curOrientation = 270.0F;
                                AndroidTools.setDeviceOrientation(StartActivity.this.curOrientation);
                            }
                        }
                    }
                }
            }
        };
        // On devices without a usable sensor the listener stays off here. onWindowFocusChanged
        // still enables it when focus is lost.
        if (this.mOrientationListener.canDetectOrientation()) {
            this.mOrientationListener.enable();
        } else {
            this.mOrientationListener.disable();
        }

    }

    public void requestPermission() {
        // Runtime permissions exist only from API 23, so older versions return without asking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return ;
        String[] permissionArrays = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE, ""};

        List<String> permissionList = new ArrayList<String>();
        // Only the entries not yet granted are collected, so the dialog asks for nothing that is
        // already held.
        for (int i = 0; i < permissionArrays.length; i++) {
            if (!PermissionCompat.isGranted(StartActivity.this, permissionArrays[i]))
            {
                permissionList.add(permissionArrays[i]);
            }
        }
        SharedPreferences sharedPreferences= getSharedPreferences("requestPermissionState", Activity.MODE_PRIVATE);
        String requestState = "false";
        if (requestState == "false" && permissionList.size() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("request", "true");
            editor.apply();
            // Request code 200 comes back through onRequestPermissionsResult, which passes it on
            // to PlatformSdk.
            PermissionCompat.request(StartActivity.this, permissionList.toArray(new String[permissionList.size()]), 200);
        }
    }

    public void jumpPermission(){
        // Relies on the context set by SetPermissionContext in onCreate.
        PermissionPageUtils.jumpPermissionPage();
    }

    /**
     * Single-permission form of requestPermission(). It uses the same request code 200, so the
     * result cannot be told apart from the batch request by its code.
     */
    public void requestPermission(String permission) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return ;

        List<String> permissionList = new ArrayList<String>();
        if (!PermissionCompat.isGranted(StartActivity.this, permission))
        {
            permissionList.add(permission);
        }
        SharedPreferences sharedPreferences= getSharedPreferences("requestPermissionState", Activity.MODE_PRIVATE);
        String requestState = "false";
        if (requestState == "false" && permissionList.size() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("request", "true");
            editor.apply();
            PermissionCompat.request(StartActivity.this, permissionList.toArray(new String[permissionList.size()]), 200);
        }
    }

    public String getIMEI() {
        String DeviceID = "";
        try {
            boolean isRequestOK = false;
            // Without READ_PHONE_STATE the telephony service is never queried and the method
            // returns "".
            if (PermissionCompat.isGranted(StartActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                isRequestOK = true;
            }
            if (isRequestOK) {
                TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                // API 26 and later use getImei; older versions use getDeviceId. A null result, or
                // any exception, becomes "".
                DeviceID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TelephonyMgr.getImei() : TelephonyMgr.getDeviceId();
                if (DeviceID == null) {
                    DeviceID = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DeviceID = "";
        }
        return DeviceID;
    }

    public String getIMSI() {
        String IMSI = "";
        try {
            // Checks for SDK above P, that is API 29 and later, and returns "" without querying
            // the telephony service.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { //安卓10后返回空
                return IMSI;
            }
            if (PermissionCompat.isGranted(StartActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
                // getSubscriberId can return null, for example when no SIM is present, so null is
                // turned into "" below.
                IMSI = telephonyManager.getSubscriberId();
                if (IMSI == null) {
                    IMSI = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMSI = "";
        }
        return IMSI;
    }

    public String getAndroidId() {
        String result = "";
        try {
            // Reads ANDROID_ID through Settings.System. A null value or an exception leaves the
            // result as "".
            String ANDROID_ID = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
            if (ANDROID_ID != null) {
                result = ANDROID_ID;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Opens marketURL in the store app packageName, or in any app that handles the address when
     * that store app is not installed.
     */
    public void OpenMarket(String packageName, String marketURL){
        // The outer catch covers a malformed address and startActivity failing, such as when no
        // app handles the URI. Both are only printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL));
            // NEW_TASK launches the viewer in its own task instead of on top of the game's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // getPackageInfo throws when the package is missing. setPackage is then skipped,
                // and the intent resolves to any app that handles the address.
                getPackageManager().getPackageInfo(packageName, 0);
                intent.setPackage(packageName);
            } catch (Exception e) {
                Log.d("Unity", "OpenMarket: " + packageName + " is not installed");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
