/*
 * Shows an in-app log console as a PopupWindow over a host view, through one lazily created
 * singleton. init builds a ConsoleView with level tabs, sizes the popup to a small default box and
 * shows it 500 ms later. The view's click callback switches between that box and a full-width
 * panel half the screen tall. Logs that arrive before any view exists are buffered and replayed
 * ahead of the next log. release drops the window, and clicks after that are ignored.
 */
package com.brimemex.tool.console.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brimemex.tool.console.log.PLog;
import com.brimemex.tool.console.model.ConsoleLog;
import com.brimemex.tool.console.widget.ConsoleView;

import java.util.ArrayList;
import java.util.List;

public class ConsoleManager {
    private static final String[] TABS = {
            "All",
            "Info",
            "Debug",
            "Warn",
            "Error",
    };
    private static final int CONSOLE_WIDTH = 120;

    private View mView;
    private PopupWindow mConsoleWindow;
    private ConsoleView mConsoleView;
    /**
     * Holds logs received while mConsoleView is null; set back to null once they are handed to the
     * view.
     */
    private List<ConsoleLog> mLogInfoList;

    private int mDefaultHeight = 0, mDefaultWidth = 0;
    private int mMarginBottom = 0;
    /**
     * Set as soon as the delayed show is scheduled, not when the popup appears; cleared by
     * release.
     */
    private static boolean mIsShowing = false;

    private ConsoleManager() {
    }

    public static ConsoleManager getInstance() {
        return ConsoleHolder.INSTANCE;
    }

    private static class ConsoleHolder {
        private static final ConsoleManager INSTANCE = new ConsoleManager();
    }

    public void init(View view){
        init(view, 0);
    }

    public void init(View view, int marginBottom) {
        // Dismisses a window from an earlier init before its reference is replaced.
        dissmiss();

        mView = view;
        try {
            initInternal(view.getContext(), marginBottom);
        } catch (Exception e) {
            PLog.e(e.toString());
        }
    }

    /**
     * If dip2px maps 120 dp to 360 px on a 1080 px wide screen, the default x offset is 1080 - 360
     * = 720.
     */
    private void initInternal(Context context, int marginBottom) {
        ScreenManager.getInstance().init(context);
        mConsoleView = new ConsoleView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 100;
        mConsoleView.setLayoutParams(params);
        mConsoleView.setOnConsoleClickListener(mConsoleClickListener);
        mConsoleView.setTabs(TABS);

        mConsoleWindow = new PopupWindow(mConsoleView);
        mDefaultWidth = ScreenManager.getInstance().dip2px(mView.getContext(), CONSOLE_WIDTH);
        mDefaultHeight = ScreenManager.getInstance().dip2px(context, 50);
        mMarginBottom = ScreenManager.getInstance().dip2px(context, marginBottom);
        PLog.d("marginBottom = " + marginBottom + ", mMarginBottom = " + mMarginBottom);
        mConsoleWindow.setWidth(mDefaultWidth);
        PLog.d("screenHeight = " + mDefaultHeight);
        mConsoleWindow.setHeight(mDefaultHeight);

        // showAtLocation needs the anchor's window token, so the call is posted to mView rather
        // than made now.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(ScreenManager.getInstance().getScreenWidth() - mDefaultWidth, mMarginBottom);
            }
        }, 500);
        mIsShowing = true;
    }

    private void show(int x, int y) {
        try {
            mConsoleWindow.showAtLocation(mView, Gravity.BOTTOM, x, y);
        } catch (Exception e) {
            e.printStackTrace();
            PLog.e(e.toString());
        }
    }

    private void dissmiss() {
        if (mIsShowing && mConsoleWindow != null) {
            mConsoleWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void release() {

        mIsShowing = false;
        PLog.d("consoleWindow " + (mConsoleWindow == null ? "= null" : "!= null"));
        if (mConsoleWindow != null) {
            mConsoleWindow.dismiss();
            mConsoleWindow = null;
        }
    }

    /**
     * Synchronized so the buffer swap and the append do not interleave. Once a view exists, the
     * buffered list goes to initData ahead of this log in one posted task, and the trailing add
     * then sees null. Before that, the log is appended to a buffer created on first use.
     */
    public synchronized void addLog(final ConsoleLog logInfo) {
        if (mConsoleView != null) {
            final List<ConsoleLog> buffered = mLogInfoList;
            mLogInfoList = null;

            mConsoleView.post(new Runnable() {
                @Override
                public void run() {
                    if (buffered != null) {
                        mConsoleView.initData(buffered);
                    }
                    mConsoleView.addLog(logInfo);
                }
            });
        } else {
            if (mLogInfoList == null) {
                mLogInfoList = new ArrayList<>();
            }
        }

        if (mLogInfoList != null) {
            mLogInfoList.add(logInfo);
        }

    }

    public void addSdkLog(String logTag, String logMsg) {
        addLog(logTag, logMsg, "sdk");
    }

    public void addApkLog(String logTag, String logMsg) {
        addLog(logTag, logMsg, "apk");
    }

    public void addLog(String logTag, String logMsg, String level) {
        // A null or empty tag drops the entry; message and level pass through unchecked.
        if (!TextUtils.isEmpty(logTag)) {
            addLog(new ConsoleLog(logTag, logMsg, level));
        }
    }

    private ConsoleView.OnConsoleClickListener mConsoleClickListener = new ConsoleView.OnConsoleClickListener() {
        @Override
        public void onConsole(boolean isFullScreen) {
            // The listener outlives release, so a click after it must not touch the nulled window.
            if (mConsoleWindow == null) {// released
                return;
            }
            // Size changes on a PopupWindow take effect on its next show, hence dismiss, resize,
            // then show.
            dissmiss();
            PLog.d("screenHeight = " + ScreenManager.getInstance().getScreenHeight());
            if (isFullScreen) {
                mConsoleWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                // For example, on a 1920 px tall screen the panel is 960 px high.
                mConsoleWindow.setHeight(ScreenManager.getInstance().getScreenHeight() / 2);
                show(0, 0);
            } else {
                mConsoleWindow.setWidth(mDefaultWidth);
                mConsoleWindow.setHeight(mDefaultHeight);
                show(ScreenManager.getInstance().getScreenWidth() - mDefaultWidth, mMarginBottom);
            }
        }

        @Override
        public void onClear() {

        }

    };

}
