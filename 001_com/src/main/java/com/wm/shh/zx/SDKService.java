package com.wm.shh.zx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tortatix.ad_statistics.AdTrackerHub;
import com.tortatix.pwim.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The game's services on the host screen: it starts PlatformHelper, answers the game's role and
 * account reports and records the screen once the capture permission comes back (request 15001).
 */
public class SDKService {
    private static final String TAG = "SDKService";
    /**
     * Set by init, so the most recently initialised instance wins.
     */
    public static SDKService instance;

    public Activity activity;
    public DisplayMetrics metrics;
    public MediaProjectionManager mediaProjectionManager;
    public MediaProjection mediaProjection;

    private int width, height, dpi;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String recordPath;
    private String serverId = "", roleId = "", account = "";

    public void init(Activity activity) {
        instance = this;
        this.activity = activity;
        metrics = new DisplayMetrics();
        // The display size is read once, at init.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        PlatformHelper.getInstance().init(activity);
    }

    /** Size and density of the recording; the codec wants even sizes. */
    public void setConfig(int width, int height, int dpi) {
        // Clearing bit 0 rounds down to an even number: 1081 becomes 1080.
        this.width = width & ~1;
        this.height = height & ~1;
        this.dpi = dpi;
    }

    /** Records the screen that mediaProjection mirrors into an MP4 file under the app's files. */
    public synchronized boolean startRecord() {
        // Needs a granted projection and refuses a second recording while one runs.
        if (mediaProjection == null || mediaRecorder != null) {
            return false;
        }
        // A timestamped name puts each recording in its own file.
        recordPath = new File(activity.getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then file and encoder
            // settings, then prepare().
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
            // 5 * 1024 * 1024 = 5,242,880 bits per second.
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord: " + e);
            // A failed setup releases and clears the recorder, so a later startRecord can try
            // again.
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        // If the projection is stopped from outside, the recording is closed as well; the callback
        // runs on the main thread.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, new Handler(Looper.getMainLooper()));
        // The virtual display draws into the recorder's surface, which exists only after
        // prepare().
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        return true;
    }

    /** Ends the recording and returns its file, or null when none was running. */
    public synchronized String stopRecord() {
        if (mediaRecorder == null) {
            return null;
        }
        try {
            // stop() throws when it comes right after start(); the error is only logged and
            // teardown goes on.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord: " + e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            // A stopped projection cannot be reused, so the next recording needs a new grant. Its
            // onStop calls stopRecord again, which returns null because the recorder is already
            // cleared.
            mediaProjection.stop();
            mediaProjection = null;
        }
        return recordPath;
    }

    /** True when the microphone is granted; otherwise the host screen asks for it. */
    public boolean CheckMicPermmision() {
        // The host screen checks the permission, and asks for it, itself; other activities only
        // check.
        if (activity instanceof UnityPlayerActivity) {
            return ((UnityPlayerActivity) activity).CheckMyPerssion(Manifest.permission.RECORD_AUDIO);
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public String roleEnterGame(String serverId) {
        this.serverId = serverId;
        return report();
    }

    /** A new role is also the ad trackers' "Create_role" event, with the account and server. */
    public String onRoleCreate(String roleId) {
        this.roleId = roleId;
        // The values are whatever was last reported; a part not reported yet is the empty string.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        // roleId is set before the event, but account and serverId must have come from earlier
        // calls.
        AdTrackerHub.getInstance().trackEvent("Create_role", params);
        return report();
    }

    public String onAccountLogin(String account) {
        this.account = account;
        return report();
    }

    /** What the game has reported so far: account, server and role. */
    private String report() {
        Log.d(TAG, "account=" + account + " server=" + serverId + " role=" + roleId);
        // Account a1, server 3 and role 7 give "a1|3|7"; unreported parts stay empty, as in
        // "a1||".
        return account + "|" + serverId + "|" + roleId;
    }
}
