/*
 * Runs log uploads on the IntentService worker thread, one intent at a time. Each intent's action
 * picks whether client events, monitor events or both are sent through EventUploader. The service
 * remembers each distinct action and whether the last handled intent was typed as a first start.
 * When it is destroyed after its queue empties, it hands that information to UploadScheduler. An
 * intent with no action is ignored: it is not recorded and cannot change the first-start flag.
 */
package com.tortatix.dfga.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.wellevia.dfga.sdk.action.UploadAction;
import com.wellevia.dfga.sdk.manager.UploadScheduler;
import com.wellevia.dfga.sdk.upload.EventUploader;
import com.wellevia.dfga.sdk.utils.CommonUtils;
import com.wellevia.dfga.sdk.utils.Logger;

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
     * Static, so it survives between service instances in one process; each handled intent
     * overwrites it from its type.
     */
    private static boolean isFirstStart = true;

    /**
     * Distinct actions handled during this instance's life, in arrival order; read once in
     * onDestroy.
     */
    private List<String> actions = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG + ": upload service onCreate, currentTime = " + CommonUtils.getCurrentTime()
                + ", isFirstStart = " + isFirstStart);
    }

    /**
     * Android creates the service through this no-argument constructor; the name labels the worker
     * thread.
     */
    public UploadEventService() {
        super("uploadService");

    }

    public UploadEventService(String name) {
        super(name);
        Logger.i(TAG + ": upload service create: " + name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        final String type = intent.getType();

        Logger.d("upload service: " + action + ", type = " + type);
        Logger.i("upload service, currentTime = " + CommonUtils.getCurrentTime());

        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (!actions.contains(action)) {
            actions.add(action);
        }

        // Any type other than firstStart, including null, clears the flag, so the last intent
        // handled decides.
        isFirstStart = FLAG_FIRST_START.equals(type);

        // Upload failures are logged and swallowed, so onDestroy still schedules later uploads.
        try {

            if (ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD.equals(action)) {
                EventUploader.getInstance().upload(this);
            } else if (ACTION_CLIENT_LOG_UPLOAD.equals(action)) {
                EventUploader.getInstance().upload(this, true);
            } else if (ACTION_MONITOR_LOG_UPLOAD.equals(action)) {
                EventUploader.getInstance().upload(this, false);
            } else if (ACTION_CLIENT_OR_MONITOR_LOG_UPLOAD.equals(action)) {
                // client and monitor events each on their own, as the scheduler splits this action
                EventUploader.getInstance().upload(this, true);
                EventUploader.getInstance().upload(this, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG + ": DfgaSDK uploadClientAndMonitorEvents error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG + ": upload completed. Service onDestroy, currentTime = " + CommonUtils.getCurrentTime() + ", isFirstStart = " + isFirstStart);
        // Later uploads are the scheduler's (it starts once per process): a first start hands it
        // both kinds on their own schedules, otherwise the actions received.
        if (isFirstStart) {
            UploadScheduler.getInstance().init(getApplicationContext(), UploadAction.CLIENT_OR_MONITOR);
            isFirstStart = false;
        } else {
            Logger.i("upload service actions = " + Arrays.toString(actions.toArray()));
            // For example, a Client action then a Monitor action, neither a first start, schedule
            // CLIENT and then MONITOR.
            for (String action : actions) {
                UploadScheduler.getInstance().init(getApplicationContext(), toUploadAction(action));
            }
        }
    }

    /**
     * ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD and any unrecognized string both fall through to
     * CLIENT_AND_MONITOR.
     */
    private static UploadAction toUploadAction(String action) {
        if (ACTION_CLIENT_LOG_UPLOAD.equals(action)) {
            return UploadAction.CLIENT;
        } else if (ACTION_MONITOR_LOG_UPLOAD.equals(action)) {
            return UploadAction.MONITOR;
        } else if (ACTION_CLIENT_OR_MONITOR_LOG_UPLOAD.equals(action)) {
            return UploadAction.CLIENT_OR_MONITOR;
        }
        return UploadAction.CLIENT_AND_MONITOR;
    }
}
