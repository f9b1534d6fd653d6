/*
 * Looks up a color resource id by name through RUtil and returns that color's value.
 */
package com.brimemex.tool.console.utils;

import android.content.Context;

public class ColorUtil {
    public static int getColor(Context context, String colorName) {
        return context.getResources().getColor(RUtil.getResColorId(context, colorName));
    }
}
