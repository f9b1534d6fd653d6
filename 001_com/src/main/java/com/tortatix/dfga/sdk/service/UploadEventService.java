package com.tortatix.dfga.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.event.DfgaEventUploader;
import com.tortatix.dfga.sdk.upload.DfgaLogUploader;
import com.tortatix.dfga.sdk.util.DfgaLogger;
import com.tortatix.dfga.sdk.util.DfgaTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 上传日志的Service
 */

public class UploadEventService extends IntentService {

    public static final String ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD = "ClientAndMonitorLogUploadEventAction";

    public static final String ACTION_CLIENT_LOG_UPLOAD = "ClientLogUploadEventAction";

    public static final String ACTION_MONITOR_LOG_UPLOAD = "MonitorLogUploadEventAction";

    public static final String ACTION_CLIENT_OR_MONITOR_LOG_UPLOAD = "ClientOrMonitorLogUploadEventAction";

    public static final String FLAG_FIRST_START = "firstStart";

    private static final String TAG = "Dfga_Service";

    /**
     * Static so it outlives one service instance; onDestroy reads it to choose between a full
     * upload and a per-action upload.
     */
    private static boolean isFirstStart = true;

    /**
     * Keeps each distinct action received during this instance's life, with no duplicates, for the
     * per-action upload in onDestroy.
     */
    private List<String> actions = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        DfgaLogger.debug(TAG, "upload service onCreate, currentTime = " + DfgaTimeUtil.now()
                + ", isFirstStart = " + isFirstStart);
    }

    public UploadEventService() {
        super("uploadService");

    }

    public UploadEventService(String name) {
        super(name);
        DfgaLogger.info(TAG, "upload service create: " + name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        final String type = intent.getType();

        DfgaLogger.debug("upload service: " + action + ", type = " + type);
        DfgaLogger.info("upload service, currentTime = " + DfgaTimeUtil.now());

        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (!actions.contains(action)) {
            actions.add(action);
        }

        // The last intent handled decides the flag; an intent of another type clears it.
        isFirstStart = FLAG_FIRST_START.equals(type);

        try {

            if (ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD.equals(action)) {
                DfgaLogUploader.getInstance().upload(this);
            } else if (ACTION_CLIENT_LOG_UPLOAD.equals(action)) {
                DfgaLogUploader.getInstance().upload(this, true);
            } else if (ACTION_MONITOR_LOG_UPLOAD.equals(action)) {
                DfgaLogUploader.getInstance().upload(this, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DfgaLogger.debug(TAG, "DfgaSDK uploadClientAndMonitorEvents error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DfgaLogger.info(TAG, "upload completed. Service onDestroy, currentTime = " + DfgaTimeUtil.now() + ", isFirstStart = " + isFirstStart);
        // A first start does one full event upload and ignores the recorded actions.
        if (isFirstStart) {
            DfgaEventUploader.getInstance().upload(this);
            isFirstStart = false;
        } else {
            DfgaLogger.info("upload service actions = " + Arrays.toString(actions.toArray()));
            for (String action : actions) {
                DfgaEventUploader.getInstance().upload(this, action);
            }
        }
    }
}
