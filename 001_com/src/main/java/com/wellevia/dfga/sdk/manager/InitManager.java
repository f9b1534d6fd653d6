/*
 * Runs SDK start-up. init stores the app config and task info, sets the access type, refreshes
 * inner config, then calls startSdk and starts the uuid lookup. The initialized flag lets
 * startSdk's steps run only once, while the config steps and the uuid lookup repeat on every init
 * call. The lookup takes the mainland or oversea branch from the access type and ends in
 * notifyUuid, which may run inside a listener rather than synchronously. Along the way, events
 * report deleted-key counts, environment changes and, on the mainland OAID path, either
 * miitSDKInfo or adstart.
 */
package com.wellevia.dfga.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.config.ConfigLoader;
import com.wellevia.dfga.sdk.db.EventCountManager;
import com.wellevia.dfga.sdk.inner.InnerConfigManager;
import com.wellevia.dfga.sdk.manager.request.LoadFlagManager;
import com.wellevia.dfga.sdk.manager.store.DelKeyStore;
import com.wellevia.dfga.sdk.utils.Logger;
import com.wellevia.dfga.sdk.utils.MiitManager;
import com.wellevia.dfga.sdk.utils.StartupTasks;
import com.wellevia.dfga.sdk.utils.env.EnvInfoCollector;
import com.wellevia.dfga.sdk.utils.env.EnvInfoStore;
import com.wellevia.framework.base.ad.BaseframeworkAccessType;
import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.framework.base.device.DeviceUtilsExtra;
import com.wellevia.framework.base.device.MiitSDKListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p> 内部类：初始化类
 */
public class InitManager {

    /**
     * SDK是否完成了初始化
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 标识UUID 是否获取完
     */
    private static AtomicBoolean uuidCallbackDone = new AtomicBoolean(false);

    /**
     * The config and task info are stored before startSdk and fetchUuid run. The event count read
     * here feeds only the log line at the end.
     */
    public static void init(Context context, DfgaConfig config) {
        // 1. app配置信息持久化
        ConfigLoader.setConfig(config);
        SdkConfig.saveConfig(context, config);
        TaskInfoManager.getInstance().saveTaskInfo(context, config);

        // 2. 设置全局访问类型
        AccessManager.getInstance().setAccessType(config.accessType);

        // 3. 更新InnerConfig信息
        InnerConfigManager.getInstance().update(context, config.taskId);

        // 4. 读取事件数
        long eventCount = EventCountManager.getInstance().getEventCount(context, EventCountManager.KIND_CLIENT);

        // 5. 启动sdk
        startSdk(context, config);

        // 6. UUID获取和回调
        fetchUuid(context, config);

        Logger.d("---InitManager---DfgaSDK initAppInfo: taskId = %d, appId = %d, channelId = %d, taskVersion = %s, AccessType = %s, eventCount = %s",
                config.taskId,
                config.appId,
                config.channelId,
                config.taskVersion,
                String.valueOf(config.accessType),
                String.valueOf(eventCount)
        );
    }

    /**
     * Becomes true on the first startSdk call, and this class never resets it.
     */
    public static boolean isInitialized() {
        return initialized.get();
    }


    /**
     * Sends stored deleted-key counts as one "delkey" event. Each count is turned into a string
     * because uploadEvent takes string values, for example {"k":3} becomes {"k":"3"}. The store is
     * cleared only after the upload call, and an empty store sends and clears nothing.
     */
    private static void uploadDeletedKeys(Context context, int tid) {
        Map<String, Integer> map = DelKeyStore.getDeletedKeys(context);
        if (map.size() > 0) {
            Map<String, String> counts = new HashMap<>();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                counts.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            DfgaPlatform.getInstance().uploadEvent(context, tid, "delkey", counts);
            DelKeyStore.clear(context);
        }
    }

    /**
     * <p> 上传信息
     */
    private static void uploadMiitInfo(Context context, int tid, String oaid, String uuid) {
        // Reached only when the OAID read after validation is empty or "NULL". It sends that OAID
        // together with the error code and the uuid from the listener.
        Map<String, String> map = new HashMap<>();
        map.put("errorCode", DeviceUtilsExtra.getCoreMiitErrorCode(context));
        map.put("cachedOaid", oaid);
        map.put("uuid", uuid);
        DfgaPlatform.getInstance().uploadEvent(context, tid, "miitSDKInfo", map);
    }

    /**
     * <p> 启动Sdk
     */
    public static void startSdk(final Context context, final DfgaConfig config) {
        // compareAndSet lets only the first caller run these steps, even when init or startSdk is
        // called again or from several threads.
        if (initialized.compareAndSet(false, true)) {
            // 1. 缓存写入方式
            WriteEventManager.getInstance().getWriteEvent(context);

            // 2. 更新存储大小
            EventCountManager.getInstance().updateDbSize(context, config.dbSize);

            // 3. 上传被删除的key
            uploadDeletedKeys(context, config.taskId);

            // 4. 环境信息变化时上传
            uploadMapAsync(context, config.taskId);

            // 5. 启动任务
            StartupTasks.run(context);
        }
    }

    /**
     * The flag is raised before the callback runs, so the callback already sees isUuidCallbackDone
     * as true. With no callback set, only the flag changes.
     */
    private static void notifyUuid(DfgaConfig config, String uuid) {
        uuidCallbackDone.set(true);
        if (config.onGetUUIDCallback != null) {
            config.onGetUUIDCallback.onCallback(uuid);
        }
    }

    public static boolean isUuidCallbackDone() {
        return uuidCallbackDone.get();
    }

    private static void fetchUuid(final Context context, final DfgaConfig config) {
        if (config.accessType == AccessType.MAIN_LAND) {
            fetchUuidMainland(context, config);
        } else {
            fetchUuidOversea(context, config);
        }
    }

    /**
     * Without an adId, an existing device uuid is reported at once and the listener then stays
     * silent. With no existing uuid, the report waits for the listener, which reads the uuid
     * again. With an adId, the v2 uuid is reported synchronously.
     */
    private static void fetchUuidOversea(final Context context, final DfgaConfig config) {
        // 用户传入adId判断是否使用海外的接口
        if (TextUtils.isEmpty(config.adId)) {
            String deviceUuid = DeviceUtilsExtra.getExistDeviceUUID(context);
            if (!TextUtils.isEmpty(deviceUuid)) {
                notifyUuid(config, deviceUuid);
            }
            DeviceUtils.getDeviceUUID(context, BaseframeworkAccessType.OVERSEA, new MiitSDKListener() {
                @Override
                public void onMiitSDKFinishValidation(String oaid) {
                    if (TextUtils.isEmpty(deviceUuid)) {
                        String uuid = DeviceUtilsExtra.getExistDeviceUUID(context);
                        notifyUuid(config, uuid);
                    }
                }
            });
        } else {
            notifyUuid(config, DeviceUtils.getDeviceUUID_v2(context));
        }
    }

    /**
     * The v2 uuid is reported directly in three cases: the load flag disables the OAID SDK, inner
     * config forbids loading it, or MiitManager is disabled. Only otherwise does the listener path
     * run, and then the method returns early.
     */
    private static void fetchUuidMainland(final Context context, final DfgaConfig config) {
        if (LoadFlagManager.getInstance().isMiitLoadDisabled()) {
            notifyUuid(config, DeviceUtils.getDeviceUUID_v2(context));
        } else {
            if (InnerConfigManager.getInstance().canLoadMiitSdk(context)) {
                if (!MiitManager.getInstance(context).isDisabled()) {
                    fetchUuidMainlandMiit(context, config);
                    return;
                }
            } else {
                Logger.d("notify result directly without loading miit, due to flag STOP_TO_LOAD_MIIT_SDK has set.");
            }
            notifyUuid(config, DeviceUtils.getDeviceUUID_v2(context));
        }
    }

    /**
     * The listener's argument is reported as the uuid, and then MiitManager is released. A second
     * OAID read decides what follows: an empty or "NULL" value sends miitSDKInfo, and any other
     * value sends adstart with an empty map unless it is already marked as sent.
     */
    private static void fetchUuidMainlandMiit(final Context context, final DfgaConfig config) {
        DeviceUtils.getDeviceUUID(context, BaseframeworkAccessType.MAIN_LAND, new MiitSDKListener() {
            @Override
            public void onMiitSDKFinishValidation(String oaid) {
                Logger.d("DfgaImpl#initAppInfo() tid:" + config.taskId + ", uuid:" + oaid);
                notifyUuid(config, oaid);
                MiitManager.getInstance(context).release();
                // 首启 adstart
                String oaidForStart = DeviceUtils.getMiitOAID(context);
                if (TextUtils.isEmpty(oaidForStart) || "NULL".equals(oaidForStart)) {
                    uploadMiitInfo(context, config.taskId, oaidForStart, oaid);
                } else {
                    if(!SdkConfig.isAdStartSent(context)) {
                        // 发送事件 adstart
                        Map<String, String> map = new HashMap<>();
                        DfgaPlatform.getInstance().uploadEvent(context, config.taskId, "adstart", map);

                        // The flag is set only after uploadEvent returns, so if that call throws,
                        // the flag stays unset.
                        SdkConfig.setAdStartSent(context, true);
                    }
                }
            }
        });
    }

    /**
     * Runs on a new thread, so the caller does not wait for environment collection. Map.equals
     * compares entries regardless of order. On any difference, the stored map is replaced and the
     * new one is uploaded as "getemn"; equal maps send nothing.
     */
    private static void uploadMapAsync(Context context, int tid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> currentMap = EnvInfoCollector.collect(context);
                Map<String, String> onLocalMap = EnvInfoStore.load(context);
                if (!currentMap.equals(onLocalMap)) {
                    EnvInfoStore.clear(context);
                    EnvInfoStore.save(context, currentMap);
                    DfgaPlatform.getInstance().uploadEvent(context, tid, "getemn", currentMap);
                }
            }
        }).start();
    }
}
