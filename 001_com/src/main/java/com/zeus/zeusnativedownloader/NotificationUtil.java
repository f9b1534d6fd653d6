/*
 * Posts, updates and cancels status-bar notifications that open the app's launch activity when
 * tapped, and checks or opens the app's notification permission settings. Every post goes through
 * getBuilder, which lazily fetches the activity from ContextUtil and the NotificationManager,
 * creates the notification channel once on Android 8 and later, and picks an icon and an optional
 * accent color. SetNotificationSmallIcon must run before a post for its icon and color to be used
 * on it. ShowNotification without an id draws one from a shared counter, while the id overloads
 * reuse the caller's id, so a later post with that id replaces the earlier one.
 */
package com.zeus.zeusnativedownloader;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.tortatix.activity.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtil
{
	private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

	private static String _channelId = "ZeusAndroidHttpDownloader";
	/**
	 * Last id handed out by the auto-numbering ShowNotification; the first such call returns
	 * 100001.
	 */
	private static int _id = 100000;
	private static Activity _context = null;
	private static NotificationManager _mgr = null;

	private static boolean _createdChannel = false;

	private static int _notificationSmallIcon = 0;
	/**
	 * The -1 defaults keep IsValidNotificationSmallIconColor false until SetNotificationSmallIcon
	 * stores components in range.
	 */
	private static int _notificationSmallIconColor = -1;
	private static int _notificationSmallIconColor_r = -1;
	private static int _notificationSmallIconColor_g = -1;
	private static int _notificationSmallIconColor_b = -1;

	private static Activity getContext()
	{
		if (_context == null)
		{
			_context = ContextUtil.GetContext();
		}

		return _context;
	}

	private static NotificationManager getNotificationManager()
	{
		if (_mgr == null)
		{
			_mgr = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return _mgr;
	}

	private static Notification.Builder getBuilder(String title, String desc)
	{
		// Request code 0 with the same launch intent makes every notification share one
		// PendingIntent; FLAG_IMMUTABLE is passed from Android 12 on, where the platform requires
		// a mutability flag.
		Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);
		}

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// 创建channel
			if (!_createdChannel)
			{
				// The flag lasts for the process lifetime, so the channel name and importance are
				// applied only on the first build.
				_createdChannel = true;
				NotificationChannel c = new NotificationChannel(_channelId, "Download", NotificationManager.IMPORTANCE_HIGH);
				getNotificationManager().createNotificationChannel(c);
			}

			builder = new Notification.Builder(getContext(), _channelId);
		}
		else
		{
			builder = new Notification.Builder(getContext());
		}

		builder.setContentTitle(title);

		if (desc != null && !desc.equals(""))
		{
			builder.setContentText(desc);
		}

		builder.setContentIntent(pendingIntent);

		// Icon lookup falls back in order: the icon set through SetNotificationSmallIcon, the
		// application's own icon, then the mipmap resources app_icon and ic_launcher; a zero left
		// after all of them is only logged and still passed to setSmallIcon.
		int id = _notificationSmallIcon;
		if (id == 0)
		{
			try
			{
				id = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0).icon;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (id == 0)
		{
			id = ResourceUtils.getResourceId(getContext(), "app_icon", "mipmap");
		}

		if (id == 0)
		{
			id = ResourceUtils.getResourceId(getContext(), "ic_launcher", "mipmap");
		}

		if (id == 0)
		{
			Log.e("Zeus", "[DownloadHelper] icon id is zero");
		}

		builder.setSmallIcon(id);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Color is set only from Lollipop on and only when all three stored components lie
			// within 0..255; for example, SetNotificationSmallIcon with r=300 keeps the icon but
			// leaves the color unset.
			if (IsValidNotificationSmallIconColor())
			{
				// 尝试用rgb颜色设置
				builder.setColor(_notificationSmallIconColor);
			}
		}

		// Priority governs devices before Android 8; from Android 8 on, the channel's
		// IMPORTANCE_HIGH decides instead.
		builder.setPriority(Notification.PRIORITY_HIGH);

		builder.setAutoCancel(true);

		return builder;
	}

	public static int ShowNotification(String title)
	{
		return ShowNotification(title, null);
	}

	public static int ShowNotification(String title, String desc)
	{
		// When the counter reaches Integer.MAX_VALUE it restarts at 100000, so returned ids stay
		// within 100000..MAX_VALUE-1; for example, a call made when the counter holds MAX_VALUE-1
		// returns 100000.
		_id += 1;
		if (_id >= Integer.MAX_VALUE)
		{
			_id = 100000;
		}
		return ShowNotification(_id, title, desc);
	}

	public static int ShowNotification(int id, String title)
	{
		return ShowNotification(id, title, null);
	}

	public static int ShowNotification(int id, String title, String desc)
	{
		if (desc != null)
		{
			Log.i("Zeus", "[DownloadHelper] ShowNotification: title=" + title + " desc=" + desc + " id=" + id);
		}
		else
		{
			Log.i("Zeus", "[DownloadHelper] ShowNotification: title=" + title + " id=" + id);
		}

		Notification.Builder builder = getBuilder(title, desc);

		getNotificationManager().notify(id, builder.build());

		return id;
	}

	public static int ShowProgressNotification(int id, String title, String desc, int max, int progress, boolean indeterminate)
	{
		Notification.Builder builder = getBuilder(title, desc);
		// setOnlyAlertOnce lets repeated calls with the same id update the bar without sounding or
		// vibrating again.
		builder.setProgress(max, progress, indeterminate);
		builder.setOnlyAlertOnce(true);

		getNotificationManager().notify(id, builder.build());
		return id;
	}

	public static void CancelNotification(int id)
	{
		getNotificationManager().cancel(id);
	}

	public static String getAppName()
	{
		try
		{
			PackageManager packageManager = getContext().getPackageManager();
			ApplicationInfo applicationInfo = getContext().getApplicationInfo();
			return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean IsNotificationAllow()
	{
		boolean bRet = true;
		// Android 7 and later ask NotificationManager directly; Android 4.4 to 6 reach the AppOps
		// check for OP_POST_NOTIFICATION through reflection, because that method and constant are
		// not public API; older versions are reported as allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			bRet = getNotificationManager().areNotificationsEnabled();
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			AppOpsManager appOps = (AppOpsManager)getContext().getSystemService(Context.APP_OPS_SERVICE);

			ApplicationInfo appInfo = getContext().getApplicationInfo();
			String pkg = getContext().getApplicationContext().getPackageName();

			int uid = appInfo.uid;

			Class appOpsClass = null;

			try
			{
				appOpsClass = Class.forName(AppOpsManager.class.getName());

				Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
						String.class);

				Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

				int value = (int)opPostNotificationValue.get(Integer.class);

				bRet = ((int)checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
			}
			catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException
					| IllegalAccessException | RuntimeException e)
			{
				// Any reflection failure counts as allowed, so this branch never throws and
				// reports notifications as enabled when it cannot tell.
				return true;
			}
		}

		return bRet;
	}

	public static void GoToNotificationSetting()
	{
		Intent intent = new Intent();

		// Android 8 and later use the documented package extra; Lollipop through Nougat pass
		// app_package and app_uid extras instead; older versions open the general app details
		// page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra("app_package", getContext().getPackageName());
			intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
		}
		else
		{
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	public static void SetNotificationSmallIcon(String name, String resType, int r, int g, int b)
	{
		_notificationSmallIcon = ResourceUtils.getResourceId(getContext(), name, resType);

		_notificationSmallIconColor = Color.rgb(r, g, b);
		_notificationSmallIconColor_r = r;
		_notificationSmallIconColor_g = g;
		_notificationSmallIconColor_b = b;
	}
	public static boolean IsValidNotificationSmallIconColor()
	{
		return _notificationSmallIconColor_r >= 0 && _notificationSmallIconColor_r <= 255 && _notificationSmallIconColor_g >= 0 && _notificationSmallIconColor_g <= 255
				&& _notificationSmallIconColor_b >= 0 && _notificationSmallIconColor_b <= 255;
	}
}
