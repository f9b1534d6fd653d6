/*
 * Installs itself as the process-wide default uncaught-exception handler when the singleton is
 * first created, after remembering the handler it replaces. On a crash it gathers the time and
 * stack trace, plus thread, ABI, memory and file-descriptor figures for OutOfMemoryError. It
 * uploads these as event "2004" through EventUploader, waits three seconds, then passes the crash
 * to the previous handler, the platform handler, or ends the process itself. setContext must be
 * called before a crash, or the upload is skipped.
 */
package com.wellevia.dfga.sdk.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.wellevia.dfga.sdk.event.EventUploader;
import com.wellevia.dfga.sdk.utils.CommonUtils;
import com.wellevia.dfga.sdk.utils.Logger;
import com.wellevia.dfga.sdk.utils.StringUtils;
import com.wellevia.dfga.sdk.utils.SystemUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 捕获程序崩溃信息并上报崩溃事件
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set only when the replaced handler is the platform's RuntimeInit handler; it is the fallback
     * when lastHandler cannot be used.
     */
    private Thread.UncaughtExceptionHandler systemHandler;
    /**
     * Whatever default handler was installed before, unless that was already an instance of this
     * class.
     */
    private Thread.UncaughtExceptionHandler lastHandler;

    private Context context;

    /**
     * The backup must come before installing this handler; otherwise
     * getDefaultUncaughtExceptionHandler would return this object and the previous chain would be
     * lost.
     */
    private CrashHandler() {
        backupDefaultHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private static class SingletonHolder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    public static CrashHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Without a context neither the app version nor the uploader can be used, so the crash is only
     * logged.
     */
    private void reportCrash(String crashLog, Map<String, String> crashInfo) {
        if (context == null) {
            Logger.e("upload crash event fail ,context is null");
            return;
        }

        int appVersion = SdkConfig.getVersionCode(context);
        EventUploader.getInstance().upload(context, appVersion, "2004", crashLog, crashInfo);
    }

    private void collectCrashInfo(Throwable ex) {
        Map<String, String> crashInfo = new HashMap<>();
        String crashTime = CommonUtils.getCurrentTime();
        crashInfo.put("crashTime", crashTime);

        String crashLog = StringUtils.getStackTrace(ex);
        Logger.e(crashLog);
        crashInfo.put("stackTrace", crashLog);

        // The extra diagnostics are collected only for OutOfMemoryError; other crashes send just
        // the time and stack trace.
        if (ex instanceof OutOfMemoryError) {
            Set<Thread> threads = SystemUtils.getAllThreads();
            if (threads != null) {
                crashInfo.put("threadSize", String.valueOf(threads.size()));
                crashInfo.put("allThreads", threads.toString());
            }

            //cpu abis
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The ABI lists exist only from API 21, so older devices omit these three keys.
                crashInfo.put("cpu_all", Arrays.asList(Build.SUPPORTED_ABIS).toString());
                crashInfo.put("cpu_32", Arrays.asList(Build.SUPPORTED_32_BIT_ABIS).toString());
                crashInfo.put("cpu_64", Arrays.asList(Build.SUPPORTED_64_BIT_ABIS).toString());
            }

            //memory
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            // MemoryInfo values are bytes and are divided by 1024, so a totalMem of 4294967296 is
            // sent as "4194304kB".
            activityManager.getMemoryInfo(memInfo);

            //系统总内存
            crashInfo.put("sysTotalMem", memInfo.totalMem / 1024 + "kB");
            //系统可用内存
            crashInfo.put("sysAvailMem", memInfo.availMem / 1024 + "kB");
            //系统在内存在低于该值时认为该内存为低内存设备，会触发其进行清理后台操作
            crashInfo.put("sysThreshold", memInfo.threshold / 1024 + "kB");
            //是否低内存
            crashInfo.put("sysLowMemory", String.valueOf(memInfo.lowMemory));
            //应用允许的最大内存(MB)
            crashInfo.put("maxMemoryClass", activityManager.getMemoryClass() + "M");
            //largeheap中应用允许的最大内存(MB)
            crashInfo.put("maxLargeMemoryClass", activityManager.getLargeMemoryClass() + "M");

            //java堆的最大限制(KB)
            crashInfo.put("javaMaxMem", Runtime.getRuntime().maxMemory() / 1024 + "kB");
            //java堆空闲内存,已使用=max - free
            crashInfo.put("javaFreeMem", Runtime.getRuntime().freeMemory() / 1024 + "kB");
            //java堆当前总大小
            crashInfo.put("javaTotalMem", Runtime.getRuntime().totalMemory() / 1024 + "kB");

            // Process-level figures come from CommonUtils as ready-made strings.
            crashInfo.put("VmSize", CommonUtils.getVmSize());
            crashInfo.put("Threads", CommonUtils.getThreadCount());
            crashInfo.put("maxThreads", CommonUtils.getMaxThreads());
            crashInfo.put("fdLimit", CommonUtils.getFdLimit());
            crashInfo.put("currentFdNum", CommonUtils.getCurrentFdNum());
        }

        // The short message is ex.toString(), while the full trace travels in crashInfo under
        // stackTrace.
        String stackInfo = (ex != null) ? ex.toString() : crashLog;
        reportCrash(stackInfo, crashInfo);
    }

    /**
     * Returns false when some frame on the current thread is that handler's class inside
     * uncaughtException. That means the handler is already running further up this crash, for
     * example because it delegated back here, and calling it again would recurse.
     */
    private boolean isHandlerNotInStack(Thread.UncaughtExceptionHandler handler) {
        String className = handler.getClass().getName();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String frameClassName;
        for (StackTraceElement stackTraceElement : stackTrace) {
            frameClassName = stackTraceElement.getClassName();
            String frameMethodName = stackTraceElement.getMethodName();
            if (className.equals(frameClassName) && "uncaughtException".equals(frameMethodName)) {
                return false;
            }
        }
        return true;
    }

    //备份之前设置的默认UncaughtException处理器
    private void backupDefaultHandler() {
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultUncaughtExceptionHandler != null) {
            // Matching by class name keeps a second instance of this handler from being chained to
            // itself.
            if (getClass().getName().equals(defaultUncaughtExceptionHandler.getClass().getName())) {
                return;
            }

            // Recognises the platform default handler by its internal class name, so it can be
            // kept as a last resort.
            if ("com.android.internal.os.RuntimeInit$UncaughtHandler".equals(defaultUncaughtExceptionHandler.getClass().getName())) {
                systemHandler = defaultUncaughtExceptionHandler;
            }
            lastHandler = defaultUncaughtExceptionHandler;
            Logger.i("back up last handle is " + lastHandler);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            collectCrashInfo(ex);

            // Pauses the crashing thread for three seconds before handing the crash on, which
            // gives the upload time to run before the process is ended.
            Thread.sleep(3000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //处理崩溃信息之后交给之前的处理器或系统处理器处理
            if (lastHandler != null && isHandlerNotInStack(lastHandler)) {
                Logger.i("last handle start!" + lastHandler);
                lastHandler.uncaughtException(thread, ex);
                Logger.i("last handle start!" + lastHandler);
            } else if (systemHandler != null) {
                Logger.i("system handle start!" + systemHandler);
                systemHandler.uncaughtException(thread, ex);
                Logger.i("system handle start!" + systemHandler);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }
}
