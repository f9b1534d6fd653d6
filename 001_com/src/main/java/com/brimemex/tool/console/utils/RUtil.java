package com.brimemex.tool.console.utils;

import android.content.Context;

public class RUtil {
    /** The app's colour id of that name, 0 if there is none. */
    public static int getResColorId(Context context, String name) {
        // The name is looked up at runtime in the app's package, not the library's.
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
