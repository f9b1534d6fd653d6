/*
 * Tracks whether the app's accepted activities are in the foreground by listening to activity
 * lifecycle callbacks. The first getInstance call creates a single instance and registers it with
 * the Application of the activity obtained from ContextUtil. Start and stop events then flip a
 * shared flag, which IsBackGround reads. UnRegistActivityLifecycleCallbacks detaches the listener,
 * but any later getInstance call, including one made through IsBackGround, attaches it again.
 */
package com.zeus.zeusnativedownloader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BackgroundUtil implements Application.ActivityLifecycleCallbacks
{
	private static Activity _context = null;
	private static BackgroundUtil _instance = null;
	private static Object _lock = new Object();
	private static boolean isRegister = false;

	/**
	 * Starts false, so IsBackGround reports foreground until a stop callback for an accepted
	 * activity arrives; only the start and stop callbacks below change it.
	 */
	private boolean isBackground = false;

	/**
	 * Fetches the activity from ContextUtil on first use and returns that same cached object on
	 * every later call.
	 */
	private static Activity GetContext()
	{
		if (_context == null)
		{
			_context = ContextUtil.GetContext();
		}

		return _context;
	}

	public static BackgroundUtil getInstance()
	{
		if (_instance == null)
		{
			synchronized (_lock)
			{
				if (_instance == null)
				{
					_instance = new BackgroundUtil();
				}
			}
		}

		// Registration is tracked apart from creation, so a call after
		// UnRegistActivityLifecycleCallbacks re-registers the existing instance; the second check
		// inside the lock stops two threads from registering it twice.
		if (!isRegister && _instance != null)
		{
			synchronized (_lock)
			{
				if (!isRegister && _instance != null)
				{
					GetContext().getApplication().registerActivityLifecycleCallbacks(_instance);
					isRegister = true;
				}
			}
		}

		return _instance;
	}

	public static void UnRegistActivityLifecycleCallbacks()
	{
		if (isRegister && _instance != null)
		{
			synchronized (_lock)
			{
				if (isRegister && _instance != null)
				{
					GetContext().getApplication().unregisterActivityLifecycleCallbacks(_instance);
					isRegister = false;
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}

		// The started and post-started callbacks clear the flag and the stopped and post-stopped
		// ones set it, so the latest accepted event decides; activities rejected by
		// IsCaredActivity never change it.
		isBackground = false;
	}

	@Override
	public void onActivityPostStarted(Activity activity)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}

		isBackground = false;
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}

		isBackground = true;
	}

	@Override
	public void onActivityPostStopped(Activity activity)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}

		isBackground = true;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		if (!ContextUtil.IsCaredActivity(activity))
		{
			return;
		}
	}

	public static boolean IsBackGround()
	{
		return getInstance().isBackground;
	}
}
