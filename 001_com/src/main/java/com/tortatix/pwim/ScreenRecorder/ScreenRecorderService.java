package com.tortatix.pwim.ScreenRecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.wm.shh.zx.SDKService;

/**
 * Foreground service that records the screen (API 29+ only lets a media projection run inside
 * one). Started by the host screen with the capture result in the extras "code" and "data";
 * stopping the service ends the recording.
 */
public class ScreenRecorderService extends Service {
    private static final String TAG = "ScreenRecorderService";
    private static final String CHANNEL_ID = "ScreenRecorder";
    private static final int NOTIFICATION_ID = 15001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("Screen recording")
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        SDKService sdk = SDKService.instance;
        Intent data = intent == null ? null : intent.getParcelableExtra("data");
        if (sdk == null || data == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        sdk.mediaProjection = sdk.mediaProjectionManager.getMediaProjection(intent.getIntExtra("code", 0), data);
        if (!sdk.startRecord()) {
            Log.e(TAG, "recording did not start");
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (SDKService.instance != null) {
            Log.d(TAG, "recorded " + SDKService.instance.stopRecord());
        }
        super.onDestroy();
    }
}
