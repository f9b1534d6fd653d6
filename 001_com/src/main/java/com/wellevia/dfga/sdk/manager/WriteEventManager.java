package com.wellevia.dfga.sdk.manager;

import android.content.Context;

import com.wellevia.dfga.sdk.utils.CommonUtils;
import com.wellevia.dfga.sdk.utils.Logger;
import com.wellevia.dfga.sdk.utils.StringUtils;

/**
 * 在app的生命周期内，写入方式不变，故缓存此方式。
 */
public class WriteEventManager {
    private static class SingletonHolder {
        private static final WriteEventManager instance = new WriteEventManager();
    }

    public static WriteEventManager getInstance(){
        return SingletonHolder.instance;
    }
    private WriteEventManager(){

    }

    /** 缓存的写入方式，"NULL" 表示尚未读取 */
    private volatile String writeEvent = "NULL";

    /** 获取写入方式，未缓存时读取并缓存
     * @param context 上下文
     * @return 写入方式
     */
    public String getWriteEvent(Context context) {
        // The unlocked read is safe to publish because writeEvent is volatile: a thread sees
        // either the sentinel or a fully assigned value.
        Logger.d("getWriteEvent() In mWriteEvent:" + writeEvent);
        if (StringUtils.isNullOrEmpty(writeEvent)) {
            synchronized (WriteEventManager.class) {
                // The second check under the class lock stops two threads that both passed the
                // first check from each loading the write mode.
                if (StringUtils.isNullOrEmpty(writeEvent)) {
                    writeEvent = CommonUtils.getWriteEvent(context);
                }
            }
        }

        return writeEvent;
    }

    /** 重置写入方式 */
    public void resetWriteEvent() {
        Logger.d("resetWriteEvent() In mWriteEvent:" + writeEvent);
        if (!StringUtils.isNullOrEmpty(writeEvent)) {
            synchronized (WriteEventManager.class) {
                if (!StringUtils.isNullOrEmpty(writeEvent)) {
                    // Resetting restores the same "NULL" sentinel the field starts with, so the
                    // next getWriteEvent call sees the value it would see before any load.
                    writeEvent = "NULL";
                }
            }
        }
    }

}
