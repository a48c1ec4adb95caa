/*
 * Puts an activity's window in full screen through one shared instance. fullScreenUseStatus adds
 * FLAG_FULLSCREEN and, on API 28 and up, switches the cutout mode to short edges. If a callback is
 * given, it posts a runnable on the decor view that reads the root window insets and hands a
 * NotchProperty to the callback. The callback therefore runs after the call returns, never inside
 * it.
 */
package com.jalvitix.starsoul.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.jalvitix.starsoul.notch.core.NotchProperty;
import com.jalvitix.starsoul.notch.core.OnNotchCallBack;

/**
 * Puts an activity's window in full screen and lets it draw into the display cutout (API 28+).
 */
public class NotchTools {
    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    private NotchTools() {
    }

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    public void fullScreenUseStatus(Activity activity) {
        fullScreenUseStatus(activity, null);
    }

    /**
     * The cutout is known only once the window is attached, so the callback is told from a post
     * on the decor view.
     */
    public void fullScreenUseStatus(Activity activity, final OnNotchCallBack notchCallBack) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The mode is changed on the attributes object, and setAttributes pushes that change
            // to the window so layout uses it.
            activity.getWindow().setAttributes(attributes);
        }
        if (notchCallBack == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            public void run() {
                DisplayCutout cutout = null;
                WindowInsets insets = decorView.getRootWindowInsets();
                // getRootWindowInsets is null while the view is not attached; then, as below API
                // 28, the callback gets no notch with height 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null) {
                    cutout = insets.getDisplayCutout();
                }
                // Only the top safe inset is reported, so a cutout on a side edge yields a notch
                // with height 0.
                int height = cutout == null ? 0 : cutout.getSafeInsetTop();
                notchCallBack.onNotchPropertyCallback(new NotchProperty(cutout != null, height));
            }
        });
    }
}
