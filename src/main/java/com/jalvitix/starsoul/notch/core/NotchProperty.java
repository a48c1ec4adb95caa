/*
 * An immutable result built in NotchTools' posted runnable; the height is the cutout's top safe
 * inset, so it can be 0 even when isNotch is true.
 */
package com.jalvitix.starsoul.notch.core;

/**
 * What NotchTools found about the screen's display cutout: whether there is one, and its height
 * in pixels (0 without one).
 */
public class NotchProperty {
    private final boolean notch;
    private final int notchHeight;

    public NotchProperty(boolean notch, int notchHeight) {
        this.notch = notch;
        this.notchHeight = notchHeight;
    }

    public boolean isNotch() {
        return notch;
    }

    public int getNotchHeight() {
        return notchHeight;
    }
}
