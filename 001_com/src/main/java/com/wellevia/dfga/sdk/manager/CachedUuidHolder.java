/*
 * Holds one process-wide uuid string in a lazily created singleton. getUuid returns the literal
 * "NULL" until setUuid stores something else, and setUuid accepts any value.
 */
package com.wellevia.dfga.sdk.manager;

/**
 * <p> 缓存的uuid
 */
public class CachedUuidHolder {

    private static class SingletonHolder {
        private static final CachedUuidHolder instance = new CachedUuidHolder();
    }
    public static CachedUuidHolder getInstance(){
        return CachedUuidHolder.SingletonHolder.instance;
    }

    /**
     * 内存中缓存的uuid，未设置时为 "NULL"
     */
    private String uuid = "NULL";

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
