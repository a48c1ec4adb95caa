/*
 * Called once per fullScreenUseStatus request that passes it, from a runnable posted on the decor
 * view.
 */
package com.jalvitix.starsoul.notch.core;

/**
 * Told what NotchTools found about the screen's display cutout once the window is laid out.
 */
public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
