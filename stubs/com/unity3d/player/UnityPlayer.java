// Stand-in for the Unity engine's UnityPlayer, which can't be had here: only the member the plugin
// uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/** Unity points this at its own activity. */
	public static Activity currentActivity;
}
