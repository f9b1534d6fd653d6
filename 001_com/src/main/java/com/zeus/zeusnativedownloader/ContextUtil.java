package com.zeus.zeusnativedownloader;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The activity the plug-in works with: Unity's current activity, the game's screen.
 */
public class ContextUtil
{
	public static Activity GetContext()
	{
		// May be null; IsCaredActivity checks for that.
		return UnityPlayer.currentActivity;
	}

	/**
	 * True for the game's screen (any instance of its class), false for every other activity.
	 */
	public static boolean IsCaredActivity(Activity activity)
	{
		Activity context = GetContext();
		// Compares classes, not instances, so a recreated game screen still counts.
		return activity != null && context != null && activity.getClass() == context.getClass();
	}
}
