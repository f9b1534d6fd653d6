package com.tortatix.activity.manager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tortatix.activity.utils.ResourceUtils;

/**
 * The web activity's texts and art, by name from the app's resources (res/values/activity.xml).
 */
public final class ResourceProvider {
    private ResourceProvider() {
    }

    /** Throws Resources.NotFoundException for a name the app doesn't have. */
    public static String getString(Context context, String name) {
        return ResourceUtils.getString(context, name);
    }

    /**
     * Looked up by name at run time, so the name must match the app's resource exactly.
     */
    public static int getErrorImageRes(Context context) {
        return ResourceUtils.getDrawableId(context, "wp_act_net_error_img");
    }

    public static int getTipTextColor(Context context) {
        return ResourceUtils.getColor(context, "wp_act_net_error_tip");
    }

    public static int getCloseTextColor(Context context) {
        return ResourceUtils.getColor(context, "wp_act_net_error_close");
    }

    /** 0 when the app has no background for the retry button. */
    public static int getRetryBackgroundRes(Context context) {
        return ResourceUtils.getDrawableId(context, "wp_act_net_error_retry_bg");
    }

    /**
     * A fixed opaque blue (alpha 0xFF); it reads nothing from the app's resources.
     */
    public static Drawable getRetryBackgroundDrawable(Context context) {
        return new ColorDrawable(0xFF2F80ED);
    }
}
