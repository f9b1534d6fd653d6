/*
 * Looks up app resources by name at run time through getIdentifier in the context's own package,
 * then reads a color or string for the id it finds.
 */
package com.tortatix.activity.utils;

import android.content.Context;

public class ResourceUtils {
	/**
	 * getIdentifier returns 0 when no resource matches. getColor and getString then fail with
	 * Resources.NotFoundException.
	 */
	public static int getResourceId(Context context,String name,String type){
		return context.getResources().getIdentifier(name,type,context.getPackageName());
	}

	public static int getColor(Context context,String name){
		return context.getResources().getColor(getResourceId(context,name,"color"));
	}

	public static int getDrawableId(Context context,String name){
		return getResourceId(context,name,"drawable");
	}

	public static String getString(Context context,String name){
		return context.getResources().getString(getResourceId(context,name,"string"));
	}
}
