/*
 * Stand-in for the Unity engine's UnityPlayer, which the game's build brings. It holds only the
 * call the shell makes: UnitySendMessage logs what the game would receive, under the tag
 * "UnityPlayer", and runs no game logic.
 */
package com.unity3d.player;

import android.util.Log;

public final class UnityPlayer {
    private UnityPlayer() {
    }

    /**
     * Unity calls the named method on that GameObject; this stub calls nothing.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
