/*
 * Looks up app resources by name at run time: each getter passes a name and a resource type to
 * getIdentifier, which searches the context's own package; most of them return the numeric id,
 * while a few resolve that id to its value.
 */
package com.tortatix.easdk_base.common;

import android.content.Context;

/**
 * 返回某个资源的id
 */

public class ResourceHelper {
    public static int getId(Context context, final String idName) {
        return getIdentifier(context, idName, "id");
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so the id
     * getters hand 0 back to the caller instead of failing.
     */
    private static int getIdentifier(Context context, String idName, final String type) {
        return context.getResources().getIdentifier(idName, type, context.getPackageName());
    }

    public static int getStyle(Context context, final String styleName) {
        return getIdentifier(context, styleName, "style");
    }

    public static int getLayout(Context context, final String layoutName) {
        return getIdentifier(context, layoutName, "layout");
    }

    public static int getDrawable(Context context, final String drawableName) {
        return getIdentifier(context, drawableName, "drawable");
    }

    public static int getColor(Context context, final String colorName) {
        return getIdentifier(context, colorName, "color");
    }

    public static String getString(Context context, final String stringName) {
        try {
            // A missing name gives id 0, getString(0) throws Resources.NotFoundException, and this
            // catch turns that into an empty string.
            return context.getResources().getString(getIdentifier(context, stringName, "string"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getInteger(Context context, final String integerName) {
        // There is no catch here, so an unknown name throws Resources.NotFoundException;
        // getStringArray behaves the same way.
        return context.getResources().getInteger(getIdentifier(context, integerName, "integer"));
    }

    public static String[] getStringArray(Context context, final String arrayName) {
        return context.getResources().getStringArray(getIdentifier(context, arrayName, "array"));
    }

    /**
     * Unlike getString, a missing name throws (Resources.NotFoundException); callers use that to
     * tell an unconfigured value.
     */
    public static String getStringByName(Context context, final String stringName) {
        return context.getResources().getString(getIdentifier(context, stringName, "string"));
    }
}
