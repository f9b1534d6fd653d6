/*
 * Delays upload actions on the main thread. schedule posts a Handler message that carries the
 * UploadAction. When the message comes due, the handler wraps the action in a Request tagged
 * "tag_request" and hands it to UploadScheduler's queue. Each call posts its own message, so
 * scheduling the same action twice gives two requests.
 */
package com.wellevia.dfga.sdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellevia.dfga.sdk.action.UploadAction;
import com.wellevia.dfga.sdk.manager.request.Request;
import com.wellevia.dfga.sdk.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * <p> 按动作延时调度上传请求，到期后在主线程将请求入队
 */
public class ActionScheduler {
    private static Set<UploadAction> pendingActions = new HashSet<>(5);
    private static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d("handleMessage() action: "+msg.obj);
            if(msg.obj!=null && msg.obj instanceof  UploadAction) {
                UploadAction action = (UploadAction) msg.obj;
                Request request = new Request<>(action);
                request.setTag("tag_request");
                UploadScheduler.getInstance().enqueueRequest(request);
            }
        }
    };

    /**
     * The message's what is the enum ordinal and its obj is the action itself; the handler reads
     * only obj.
     */
    public static synchronized void schedule(UploadAction uploadAction, long delayMillis) {
        pendingActions.add(uploadAction);

        Message message = handler.obtainMessage(uploadAction.ordinal());
        message.obj = uploadAction;
        handler.sendMessageDelayed(message, delayMillis);
    }

}
