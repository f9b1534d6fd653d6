package com.wellevia.dfga.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.model.TaskInfo;

/** The SDK's saved settings (one SharedPreferences file): the config, each task, the flags. */
public final class SdkConfig {
    private static final String FILE = "dfga_sdk_config";

    private SdkConfig() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** A CPU name that replaces Build's ABI in the device info, when set. */
    public static String getCpuConfig(Context context) {
        // "" means unset; the same holds for gpu.
        return sp(context).getString("cpu", "");
    }

    /** A GPU name that replaces the one GL reports, when set. */
    public static String getGpuConfig(Context context) {
        return sp(context).getString("gpu", "");
    }

    public static String getWriteEvent(Context context) {
        // "db" when the value was never saved.
        return sp(context).getString("write_event", "db");
    }

    /** The app's version code, saved with the config (0 before initAppInfo). */
    public static int getVersionCode(Context context) {
        return sp(context).getInt("version_code", 0);
    }

    public static void saveConfig(Context context, DfgaConfig config) {
        int versionCode = 0;
        try {
            // The cast keeps only the low 32 bits of the long version code. Any exception leaves
            // 0.
            versionCode = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            // unknown package: 0
        }
        // apply writes in the background. saveTaskInfo uses commit, so a task is on disk before
        // that call returns.
        sp(context).edit()
                .putInt("version_code", versionCode)
                .putInt("task_id", config.taskId)
                .putString("access_type", String.valueOf(config.accessType))
                .putInt("db_size", config.dbSize)
                .apply();
    }

    /** Null when the task was never saved. */
    public static TaskInfo getTaskInfo(Context context, int tid) {
        SharedPreferences sp = sp(context);
        // The aid key marks a saved task. A missing cid or ver falls back to 0 or "".
        if (!sp.contains("task_" + tid + "_aid")) {
            return null;
        }
        return new TaskInfo(tid, sp.getInt("task_" + tid + "_aid", 0), sp.getInt("task_" + tid + "_cid", 0),
                sp.getString("task_" + tid + "_ver", ""));
    }

    public static void saveTaskInfo(Context context, TaskInfo info) {
        int tid = info.getTaskId();
        // Keys are per tid, so tasks don't overwrite one another. Saving the same tid again
        // replaces its entry.
        sp(context).edit()
                .putInt("task_" + tid + "_aid", info.getAppId())
                .putInt("task_" + tid + "_cid", info.getChannelId())
                .putString("task_" + tid + "_ver", info.getTaskVersion())
                .commit();
    }

    public static boolean isAdStartSent(Context context) {
        return sp(context).getBoolean("ad_start_sent", false);
    }

    public static void setAdStartSent(Context context, boolean sent) {
        sp(context).edit().putBoolean("ad_start_sent", sent).apply();
    }
}
