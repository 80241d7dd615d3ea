// Stand-in for Unity's player class: only the field through which the plug-in finds Unity's activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
