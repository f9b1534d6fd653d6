/*
 * Front end that applications use to start and stop speech recognition sessions. It keeps the
 * configuration given to its constructor. On each startListening it ends any running session and
 * passes that configuration to a new RecognitionSession run on a fresh thread. Later control goes
 * through that session, either by calling finishRecording or setSpeechEnded on it or by posting
 * messages 3 and 8 to its main handler to cancel or destroy it. The error constants are the codes
 * passed to the listener's onError and posted as arg1 in the encoder thread's error messages.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evrovan.speech.audio.NetworkInfoHelper;
import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.utils.CommonUtils;

public class CoreControl {
    /**
     * Codes 1 to 15, each distinct; EncodeThread posts ERROR_SPEECH_TIMEOUT, ERROR_PREPROCESS and
     * ERROR_AUDIO_FORBIDDEN as arg1 of message 7.
     */
    public static final int ERROR_NETWORK_TIMEOUT = 1;
    public static final int ERROR_NETWORK_STATUS_CODE = 2;
    public static final int ERROR_AUDIO = 3;
    public static final int ERROR_SERVER = 4;
    public static final int ERROR_CLIENT = 5;
    public static final int ERROR_SPEECH_TIMEOUT = 6;
    public static final int ERROR_NO_MATCH = 7;
    public static final int ERROR_RECOGNIZER_BUSY = 8;
    public static final int ERROR_INSUFFICIENT_PERMISSIONS = 9;
    public static final int ERROR_PREPROCESS = 10;
    public static final int ERROR_NETWORK_UNAVAILABLE = 11;
    public static final int ERROR_NETWORK_PROTOCOL = 12;
    public static final int ERROR_NETWORK_IO = 13;
    public static final int ERROR_NETWORK_CONN = 14;
    public static final int ERROR_AUDIO_FORBIDDEN = 15;

    /**
     * The most recent session; startListening replaces it and destroy clears it.
     */
    private RecognitionSession recognitionTask;

    private int modeType;
    private int extraA;
    private int extraB;
    private int rateIndex;
    private int bandIndex;
    private int qualityIndex;
    private int complexityIndex;
    private int latencyType;
    private int sourceType;
    private String userId;
    private Context context;
    private Handler mainProcesshandler;
    private OutsideCallListener recognizingListener;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    private boolean secure;
    private boolean isPort6070;
    private String audioDirPath = "";
    private int baseFrames;

    private boolean keepAudio = false;
    private boolean requireNetwork = true;
    /**
     * The default of 30 stays in effect whenever requireNetwork is true, since the constructor
     * only takes maxTime when it is false.
     */
    private int maxRecordingTime = 30;
    /**
     * Defaults to 16000 until setRealSampleRate is called.
     */
    private int realSampleRate = 16000;

    public CoreControl(int modeType, int extraA, int extraB, int rateIndex, int bandIndex,
                       int qualityIndex, int complexityIndex, int latencyType, int sourceType, String userId,
                       Context context, boolean secure, String networkAudioErrFileDir, boolean isPort6070,
                       String dirPathOfAudio, int baseFrames,
                       boolean keepAudio, boolean requireNetwork, int maxTime) {
        this.modeType = modeType;
        this.extraA = extraA;
        this.extraB = extraB;
        this.rateIndex = rateIndex;
        this.bandIndex = bandIndex;
        this.qualityIndex = qualityIndex;
        this.complexityIndex = complexityIndex;
        this.latencyType = latencyType;
        this.sourceType = sourceType;
        this.userId = userId;
        this.context = context;

        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The error-file path is a static shared by all instances, so the first call that sets it
        // decides the directory for later instances.
        if (CommonUtils.sNetworkAudioErrFilePath == null) {
            CommonUtils.setDirPathForNetworkAudioErrFile(networkAudioErrFileDir, this.context.getPackageName());
        }
        // A missing path only raises a toast; construction still completes.
        if (CommonUtils.sNetworkAudioErrFilePath == null) {
            Toast.makeText(this.context, "Please set network_audio_err_file_dir", Toast.LENGTH_SHORT).show();
        }
        this.secure = secure;
        this.isPort6070 = isPort6070;
        this.baseFrames = baseFrames;
        this.keepAudio = keepAudio;
        this.audioDirPath = dirPathOfAudio;
        if (dirPathOfAudio == null || dirPathOfAudio.length() == 0) {
            Toast.makeText(this.context, "Please set dirPathOfAudio", Toast.LENGTH_SHORT).show();
        }
        this.requireNetwork = requireNetwork;
        if (!this.requireNetwork) {
            this.maxRecordingTime = maxTime;
        }
    }

    public void cancelListening() {
        // Returns at once when there is no session, it has no main handler or it has stopped.
        if (recognitionTask == null || recognitionTask.getMainHandler() == null || !recognitionTask.isRunning()) {
            return;
        }
        if (!recognitionTask.isSpeechEnded()) {
            // Recording is finished first, and the calling thread then blocks for one second
            // before the cancel is posted.
            recognitionTask.finishRecording();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Checked again because the session may have stopped during the wait; message 3 is then
        // posted to its main handler.
        if (recognitionTask != null && recognitionTask.getMainHandler() != null && recognitionTask.isRunning()) {
            recognitionTask.getMainHandler().obtainMessage(3).sendToTarget();
        }
    }

    public void destroy() {
        if (!(recognitionTask == null || recognitionTask.getMainHandler() == null || !recognitionTask.isRunning())) {
            // Pending messages are removed before message 8 is posted, so it is not queued behind
            // earlier work.
            recognitionTask.getMainHandler().removeCallbacksAndMessages(null);
            recognitionTask.getMainHandler().obtainMessage(8).sendToTarget();
        }
        // References are dropped even when no session was running.
        recognitionTask = null;
        mainProcesshandler = null;
        telephonyManager = null;
    }

    public int getMaxRecordingTime() {
        return maxRecordingTime;
    }

    public int getRealSampleRate() {
        return realSampleRate;
    }

    public OutsideCallListener getRecognizingListener() {
        return recognizingListener;
    }

    public void setMainProcessHandler(Handler mainHandler) {
        this.mainProcesshandler = mainHandler;
    }

    public void setRealSampleRate(int realSampleRate) {
        this.realSampleRate = realSampleRate;
    }

    public void setRecognizingListener(OutsideCallListener listener) {
        this.recognizingListener = listener;
    }

    public void startListening() {
        // When requireNetwork is true, recognizingListener must be set before this call, because
        // the failure goes straight to its onError.
        if (this.requireNetwork && !NetworkInfoHelper.isConnected(this.connectivityManager)) {
            this.recognizingListener.onError(ERROR_NETWORK_UNAVAILABLE);
            return;
        }
        // A session still running is ended first, so that it can't be left recording unreachable.
        cancelListening();
        // Every start builds a new session from the stored configuration and runs it on its own
        // thread.
        this.recognitionTask = new RecognitionSession(this, this.modeType, this.extraA, this.extraB,
                this.rateIndex, this.bandIndex, this.qualityIndex, this.complexityIndex, this.latencyType,
                this.sourceType, this.userId, this.context, this.telephonyManager, this.connectivityManager,
                this.secure, this.isPort6070, this.audioDirPath, this.baseFrames,
                this.keepAudio, this.requireNetwork, this.maxRecordingTime);
        try {
            new Thread(this.recognitionTask).start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    public void stopListening() {
        if (this.recognitionTask != null) {
            this.recognitionTask.finishRecording();
            // Without the network requirement, stopping also cancels, which blocks the caller for
            // one second if speech has not yet ended.
            if (!this.requireNetwork) {
                cancelListening();
            }
        }
    }

    public void stopRecordTask() {
        if (this.recognitionTask != null) {
            // Only marks speech as ended; unlike stopListening, it does not call finishRecording.
            this.recognitionTask.setSpeechEnded();
        }
    }
}
