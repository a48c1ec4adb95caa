/*
 * Stand-in for the Unity engine's UnityPlayerActivity, which the game's build brings. It is a
 * plain Activity so that StartActivity can run without the engine; it draws and plays nothing.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's class, it overrides no lifecycle methods and creates no player view.
 */
public class UnityPlayerActivity extends Activity {
}
