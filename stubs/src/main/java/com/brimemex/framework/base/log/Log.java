package com.brimemex.framework.base.log;

/**
 * Stand-in for the OneSDK framework's logger (the OneSDK core, not in this repo and not served):
 * lines go to Android's log under the tag of the object or name that asks for a logger.
 */
public final class Log {
    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    public static boolean isDebug() {
        return true;
    }

    /** A logger tagged with the given name, or with the simple class name of the given object. */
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
