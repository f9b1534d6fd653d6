/*
 * A lazily created singleton, using the holder idiom, that caches the display's pixel width and
 * height when init is called and converts dp to pixels.
 */
package com.brimemex.tool.console.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, read once by init.
 */
public class ScreenManager {
    /**
     * Only init sets these, so they read 0 before it and keep the values read at that call.
     */
    private int mScreenWidth, mScreenHeight;

    private ScreenManager() {
    }

    public static ScreenManager getInstance() {
        return ScreenHolder.INSTANCE;
    }

    private static class ScreenHolder {
        private static final ScreenManager INSTANCE = new ScreenManager();
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    public int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }
}
