/*
 * Drives periodic uploads. init schedules its action through ActionScheduler after 2 s, and
 * onAction uploads events and then schedules the next round. The first onAction uploads everything
 * and starts a 5 s alarm based on the action given to init. Later calls upload by kind and
 * reschedule with intervals taken from InnerConfigManager.
 */
package com.wellevia.dfga.sdk.manager;

import android.content.Context;
import android.os.Build;

import com.wellevia.dfga.sdk.action.UploadAction;
import com.wellevia.dfga.sdk.inner.InnerConfigManager;
import com.wellevia.dfga.sdk.manager.queue.RequestQueue;
import com.wellevia.dfga.sdk.manager.request.Request;
import com.wellevia.dfga.sdk.upload.EventUploader;
import com.wellevia.dfga.sdk.utils.CommonUtils;
import com.wellevia.dfga.sdk.utils.ExecutorProvider;
import com.wellevia.dfga.sdk.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 上传调度：首次动作触发一次上传并启动定时调度，
 * 之后的动作按配置的上传间隔重新调度。
 * </p>
 */
public class UploadScheduler {
    /**
     * Static and incremented only once, so it acts as a first-action flag. It is read and written
     * without a lock.
     */
    private static int uploadCount =0;
    /**
     * Field initializers run before this body, so requestQueue already exists here even though it
     * is declared below.
     */
    private UploadScheduler() {
        requestQueue.setExecutor(ExecutorProvider.getExecutor());
    }

    private RequestQueue requestQueue = new RequestQueue();
    private static class SingletonHolder {
        private static final UploadScheduler instance = new UploadScheduler();
    }

    public static UploadScheduler getInstance() {
        return SingletonHolder.instance;
    }

    private Context context;
    private UploadAction action;
    private boolean initialized = false;

    /**
     * Uses the action stored by init, not the one passed to onAction. CLIENT_OR_MONITOR is split
     * into separate CLIENT and MONITOR schedules, and a value outside these four schedules
     * nothing.
     */
    private void startAlarm( ){

        Logger.d("startAlarm action:"+action+ ", upload service interval = " + UPLOAD_CHECK_INTERVAL_IN_MILLIS);
        if(action == UploadAction.CLIENT_OR_MONITOR){
            ActionScheduler.schedule(UploadAction.CLIENT,UPLOAD_CHECK_INTERVAL_IN_MILLIS);
            ActionScheduler.schedule(UploadAction.MONITOR,UPLOAD_CHECK_INTERVAL_IN_MILLIS);
        }else if(action == UploadAction.CLIENT) {
            ActionScheduler.schedule(UploadAction.CLIENT, UPLOAD_CHECK_INTERVAL_IN_MILLIS);
        }else if(action == UploadAction.MONITOR ){
            ActionScheduler.schedule(UploadAction.MONITOR, UPLOAD_CHECK_INTERVAL_IN_MILLIS);
        }else if(action == UploadAction.CLIENT_AND_MONITOR){
            ActionScheduler.schedule(UploadAction.CLIENT_AND_MONITOR, UPLOAD_CHECK_INTERVAL_IN_MILLIS);
        }
    }

    /**
     * Does nothing below API 19. The interval is chosen by action kind, and a result of 0 or less
     * ends that action's chain. CLIENT_OR_MONITOR always keeps 0. For example, a client interval
     * of 30 reschedules CLIENT after 30000 ms.
     */
    private void scheduleUpload(UploadAction action){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            int uploadInnerSeconds = 0;
            switch (action) {
                case MONITOR:
                    uploadInnerSeconds = InnerConfigManager.getInstance().getMonitorUploadInterval(context);
                    break;
                case CLIENT_AND_MONITOR:
                case CLIENT:
                    uploadInnerSeconds = InnerConfigManager.getInstance().getClientUploadInterval(context);
                    break;
                case CLIENT_OR_MONITOR:
                    break;
                default:
                    break;

            }

            // 间隔大于0时才重新调度
            if (uploadInnerSeconds > 0) {
                ActionScheduler.schedule(action, TimeUnit.SECONDS.toMillis(uploadInnerSeconds));
                Logger.d("action:"+action+ ", upload service interval = " + TimeUnit.SECONDS.toMillis(uploadInnerSeconds));
            }
        }
    }

    private static final long UPLOAD_CHECK_INTERVAL_IN_MILLIS = 5 * 1000;

    /**
     * The context is stored on every call, including ignored ones. A null type returns before
     * initialized is set, so a later call can still initialize; after that, every call is ignored.
     */
    public synchronized void init( Context context, UploadAction type) {
        this.context = context;
        Logger.d("isInit = "+ initialized +", currentTime = "+ CommonUtils.getCurrentTime() +", type = "+type);
        if (initialized || type == null) {
            return;
        }
        initialized = true;


        action = type;
        ActionScheduler.schedule(type, 2000);
    }

    public void enqueueRequest(Request request) {
        Logger.d("enqueueRequest() request:"+request);
        requestQueue.enqueue(request);
    }

    /**
     * The first action uploads directly and starts the 5 s alarm. Later actions upload their kind
     * of events and reschedule, using the configured interval.
     */
    public void onAction(UploadAction action) {

        // After the first call, CLIENT_AND_MONITOR uploads everything. CLIENT passes true to the
        // kind-specific upload, and MONITOR or CLIENT_OR_MONITOR pass false.
        if(uploadCount==0){
            EventUploader.getInstance().upload(context);
            startAlarm();
            uploadCount++;
        }else{
            if (action == UploadAction.CLIENT_AND_MONITOR) {
                EventUploader.getInstance().upload(context);
            } else {
                EventUploader.getInstance().upload(context, action == UploadAction.CLIENT);
            }
            scheduleUpload(action);
        }
    }
}
