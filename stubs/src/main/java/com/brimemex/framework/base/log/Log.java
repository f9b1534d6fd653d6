package com.brimemex.framework.base.log;

/**
 * Stand-in for the OneSDK framework's log: one logger per name, to Android's log; debug mode is
 * off.
 */
public final class Log {
    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    public static boolean isDebug() {
        return false;
    }

    public static Log getLog(Object owner) {
        return new Log(owner instanceof String ? (String) owner : owner.getClass().getSimpleName());
    }

    public void d(String msg) {
        android.util.Log.d(tag, msg);
    }

    public void e(String msg) {
        android.util.Log.e(tag, msg);
    }
}
