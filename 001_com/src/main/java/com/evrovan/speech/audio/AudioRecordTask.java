/*
 * Captures microphone PCM on a worker thread and streams it to the session's main handler as short
 * arrays. The constructor uses the session and NetworkInfoHelper to pick a sample-rate id, a
 * record limit and a channel layout, and it writes the network type, timeout and mode back into
 * the session. run() builds the recorder through initRecorder and posts start and end notices. It
 * then loops, reading samples, averaging stereo pairs to mono and optionally regrouping samples
 * into fixed-size blocks before posting each one. The recorder is a static field and run() holds
 * the class lock, so only one instance records at a time.
 */
package com.evrovan.speech.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.framework.RecognitionSession;
import com.evrovan.speech.utils.CommonUtils;
import com.evrovan.speech.utils.SampleRateUtil;

import java.util.Locale;

public class AudioRecordTask implements Runnable {

	/**
	 * Shared by all instances and guarded in run() by the class lock; releaseRecorder() stops and
	 * releases it before initRecorder builds a new one.
	 */
	private static AudioRecord audioRecord;
	private Handler handler;
	// 用于存储录制时的 AudioRecord 数据
	private short[] buffer;
	// 音频源声道选择
	private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	// 设置采样频率为 16000 (16kHz)
	private int sampleRate = 16000;
	// 音频源使用 16 bit
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Recorder buffer size in bytes as returned by getMinBufferSize, raised to at least 4096 and,
	 * in fixed-block mode, rounded up to a whole number of blocks.
	 */
	private int bufferSize;
	private int readSize;
	private RecognitionSession session;
	private int resultCode = 0;
	/**
	 * Set only by initRecorder when a mono request is served by a stereo recorder; run() then
	 * averages each left/right pair into one sample.
	 */
	private boolean isStereo = false;
	/**
	 * Taken from session.getFrameCount(); it becomes maxLength when autoStop is on.
	 */
	private int maxDuration = 30;
	private boolean isRecording = true;
	/**
	 * Copy of autoStop. When it is true, the limit comes from the session and the sample-rate id
	 * from the network. When it is false, the caller's audioSeconds sets the limit and audio may
	 * be regrouped into fixed blocks.
	 */
	private boolean useMaxLength = true;
	/**
	 * run() compares totalReadSize against maxLength * sampleRate, so this works as a count of
	 * seconds of mono samples; for example 30 at 16000 stops after 480000 samples.
	 */
	private int maxLength = 0;
	/**
	 * Holds mono samples not yet sent in fixed-block mode; its length is half the rounded
	 * bufferSize, and pendingLength counts how many of its leading slots are filled.
	 */
	private short[] pendingBuffer = null;
	private int pendingLength = 0;
	/**
	 * True only when initRecorder had to round bufferSize up to whole blocks; otherwise each read
	 * is posted as it comes.
	 */
	private boolean hasPending = false;
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	private NetworkInfoHelper networkInfo;
    private String deviceModel = "";
    /**
     * Devices whose lowercased model contains this text skip the stereo probe in initRecorder.
     */
    private String excludedModel = "nexus";
    private int engineType;

    public AudioRecordTask(int type, 
            TelephonyManager telephonyManager,
            boolean shortRecording,
            RecognitionSession session,
            ConnectivityManager connectivityManager,
            Context context,
            boolean autoStop,
            int audioSeconds) {
        engineType = type;
        this.telephonyManager = telephonyManager;
        this.connectivityManager = connectivityManager;
        networkInfo = new NetworkInfoHelper(telephonyManager, connectivityManager, context);
        this.session = session;
        handler = session.getMainHandler();
        maxDuration = session.getFrameCount();
        String model = Build.MODEL;
        // Lowercasing with a fixed locale keeps the contains() match in initRecorder independent
        // of the device's language settings.
        if (null != model) { 
            deviceModel = model.toLowerCase(Locale.UK); 
        } else {
            deviceModel = "";
        }
        useMaxLength = autoStop;
        
        if (!autoStop) {
            maxLength = audioSeconds;
        } else {
            maxLength = maxDuration;
        }
        
        // Long recordings ask for a stereo recorder directly; initRecorder then leaves isStereo
        // false, so samples reach the handler as read, without averaging.
        if (!shortRecording) {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }
        
        // SampleRateUtil.sampleRateOf turns this id into a rate below. Engine type 1 gives id 2
        // and type 2 gives id 3. Any other type uses the network category when autoStop is on and
        // 0 otherwise.
        int sampleRateId = 2;
        if (engineType == 1) {
            sampleRateId = 2;
        } else if (engineType == 2) {
            sampleRateId = 3;
        } else {
            if (useMaxLength) {
                sampleRateId = networkInfo.getNetworkCategory();
            } else {
                sampleRateId = 0;
            }
        }
        
        // With autoStop, the session gets the current network name, such as "wifi" or "mobile-13",
        // and a timeout derived from it by parseNetworkType; otherwise it is marked "unknown" with
        // timeout -1.
        if (useMaxLength) {
            String n = networkInfo.getNetworkName();
            this.session.setNetworkType(n);
            this.session.setTimeout(networkInfo.parseNetworkType(n));
        } else {
            this.session.setNetworkType("unknown");
            this.session.setTimeout(-1);
        }
        this.session.useSmallChunks();
        this.session.widenWifiFrames();
        this.session.resetPendingBuffer();
        this.session.initSegments();

        sampleRate = SampleRateUtil.sampleRateOf(sampleRateId);
        
        // Only 16000 and 8000 set a session mode; any other rate leaves the mode as the session
        // had it.
        if (sampleRate == 16000) {
            this.session.setMode(1);
        } else if (sampleRate == 8000) {
            this.session.setMode(0);
        }
    }
    
    /**
     * Writes the error to the error log, then posts message 7 with arg1 set to
     * CoreControl.ERROR_AUDIO and arg2 set to the local code. It does nothing without a handler or
     * once the session stops running.
     */
    private void sendErrorMessage(int audioErrorCode) {
        if (handler == null) {
            return;
        }
        if (session == null || !session.isRunning()) {
            return;
        }
        Message errorMessage = 
            handler.obtainMessage(7);
        errorMessage.arg1 = CoreControl.ERROR_AUDIO;
        errorMessage.arg2 = audioErrorCode;
        CommonUtils.writeErrorLog(
                CommonUtils.sNetworkAudioErrFilePath, errorMessage.arg1, session.getDeviceId(), session.getTimestamp(), 0, "audioErrorCode=" + errorMessage.arg2);
        errorMessage.sendToTarget();
    }
    
    /**
     * Returns 0 on success, or -102 for a zero sample rate, -103 when no valid minimum buffer
     * exists, -100 when the recorder will not initialise, and -104 on IllegalArgumentException. A
     * 16000 rate can fall back once to 8000 at the buffer-size step or the initialisation step;
     * any other rate fails directly. On success, buffer is sized to hold one read.
     */
    private int initRecorder() {
        releaseRecorder();
        int resultCode = 0;
        if (sampleRate == 0) {
            resultCode = -102;
            return resultCode;
        }
        try {
            // A mono request first probes stereo support; a positive stereo size switches to a
            // stereo recorder with isStereo set, otherwise the mono size is used.
            if (channelConfig == AudioFormat.CHANNEL_IN_MONO &&
                    !deviceModel.contains(excludedModel)) {
                bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, 
                    AudioFormat.CHANNEL_IN_STEREO, 
                    audioFormat);
                if (bufferSize > 0) {
                    isStereo = true;
                } else {
                    bufferSize = AudioRecord.getMinBufferSize(
                        sampleRate, 
                        channelConfig, 
                        audioFormat);
                }
            } else {
                bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, 
                    channelConfig, 
                    audioFormat);
            }
            if (bufferSize <= 0) {
                if (sampleRate != 16000) {
                    resultCode = -103;
                    return resultCode;
                }
                sampleRate = 8000;
                bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, 
                    channelConfig, 
                    audioFormat);
                if (bufferSize <= 0) {
                    resultCode = -103;
                    return resultCode;
                }
            }
            if (bufferSize < 4096) {
                bufferSize = 4096;
            }
            if (isStereo) {
                // The stereo recorder gets twice the byte size, so bufferSize shorts hold one full
                // read of interleaved samples; if it fails to initialise, a recorder in the
                // requested layout replaces it and isStereo is cleared.
                audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 
                    sampleRate, 
                    AudioFormat.CHANNEL_IN_STEREO, 
                    audioFormat, 
                    2 * bufferSize);
                if (audioRecord == null || 
                    audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    releaseRecorder();
                    audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC, 
                        sampleRate, 
                        channelConfig, 
                        audioFormat, 
                        bufferSize);
                    isStereo = false;                        
                }
            } else {
                audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 
                    sampleRate, 
                    channelConfig, 
                    audioFormat, 
                    bufferSize);                
            }
            // This check also covers the replacement recorder from the stereo branch above.
            if (audioRecord == null || 
                audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                if (sampleRate != 16000) {
                    resultCode = -100;
                    return resultCode;
                }
                releaseRecorder();
                // Only the rate changes on this retry; bufferSize keeps the value computed for the
                // higher rate.
                sampleRate = 8000;
                audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 
                    sampleRate, 
                    channelConfig, 
                    audioFormat, 
                    bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    resultCode = -100;
                    return resultCode;
                }
            }
            if (!useMaxLength) {
                // The block size is sampleRate * 4 / 100, compared against the byte size: 640 at
                // 16000. With bufferSize 4096, 4096 / 640 is 6 remainder 256, so chunkCount
                // becomes 7, bufferSize 4480 and pendingBuffer 2240 shorts. If the size already
                // divides evenly, hasPending stays false and nothing is regrouped.
                int oneChunkSize = sampleRate * 4 / 100;
                int chunkCount = bufferSize / oneChunkSize; 
                if (bufferSize % oneChunkSize != 0) {
                    chunkCount += 1;
                    bufferSize = oneChunkSize * chunkCount;
                    pendingBuffer = new short[bufferSize/2];
                    hasPending = true;
                }
            }
            // A stereo buffer holds bufferSize shorts, which is the doubled recorder byte size in
            // shorts; a mono buffer holds bufferSize / 2 shorts, for example 2240 for 4480 bytes.
            if (isStereo) {
                buffer = new short[bufferSize];
            } else {
                buffer = new short[bufferSize/2];
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            resultCode = -104;
        }
        return resultCode;
    }
	
	/**
	 * Posts message 1 while the session runs, or message 7 instead when speech has already ended.
	 */
	private void notifyStart() {
        if (handler == null) {
            return;
        }
        if (session == null || !session.isRunning()) {
            return;
        }
        if (session.isSpeechEnded()) {
            handler.obtainMessage(7).sendToTarget();
            return;
        }
        handler.obtainMessage(1).sendToTarget();        
	}

	
	
	/**
	 * Same guards as notifyStart, posting message 2 in the normal case.
	 */
	private void notifyEnd() {
        if (handler == null) {
            return;
        }
        if (session == null || !session.isRunning()) {
            return;
        }
        if (session.isSpeechEnded()) {
            handler.obtainMessage(7).sendToTarget();
            return;
            
        }
        handler.obtainMessage(2).sendToTarget();
		
	}
	
	/**
	 * A failing stop() is logged and release() still runs in finally; the static field is then
	 * cleared so the next initRecorder builds a fresh recorder.
	 */
	public void releaseRecorder() {
		if (audioRecord != null) {
			try {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
			    audioRecord.release();
			}
			audioRecord = null;
		}
	}
	
	public void setHandler(Handler h) {
	    handler = h;
	}
	
	/**
	 * Drops the telephony and network helpers; run() clears the session and handler itself when it
	 * ends.
	 */
	public void release() {
	    telephonyManager = null;
        networkInfo = null;
	}

	@Override
	public void run() {
	    // Holding the class lock keeps another task from building or reading the shared recorder
	    // until this one has released it.
	    synchronized (AudioRecordTask.class) {
            resultCode = initRecorder();	        
	        // With no handler, an init failure is not reported here; the null-recorder check below
	        // then ends the run if no recorder exists.
	        if (resultCode != 0) {
	            if (handler != null) {
	                sendErrorMessage(resultCode);
	                releaseRecorder();
	                return;
	            }
	        }
            if (audioRecord == null) {
                if (session != null && session.isRunning()) {
                    sendErrorMessage(-106);
                }
                return;
            }
            
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                sendErrorMessage(-101);
                releaseRecorder();
                return;
            }
            // Both notices go out back to back before the first read, so the handler sees message
            // 1 then message 2 unless speech has already ended.
            notifyStart();
            notifyEnd();
            
            int chunkCount = 0;
            int totalReadSize = 0;
            while (session != null && 
                   buffer != null &&
                   !session.isSpeechEnded() &&
                   audioRecord != null) {
                
                // A zero, negative or oversized count ends the loop with error -105.
                readSize = audioRecord.read(buffer, 0, buffer.length);
                if (buffer == null || readSize <= 0 || readSize > buffer.length) {
                    if (audioRecord != null) {
                        sendErrorMessage(-105);
                    }
                    break;
                }
                
                short [] b;
                // Each left/right pair is averaged into one sample, so a read of 4096 shorts
                // yields 2048; the sum is computed in int before halving, so it cannot overflow a
                // short.
                if (isStereo) {
                    int index = 0;
                    int len = readSize / 2;
                    b = new short[len];
                    for (int i = 0; i < readSize; i += 2) {
                        short channel1 = buffer[i];
                        short channel2 = buffer[i + 1];
                        b[index++] = (short) ((channel1 + channel2) / 2);
                    }
                } else {
                    // 将读取到的数据拷贝到新数组，可以按需处理
                    b = new short[readSize];
                    System.arraycopy(buffer, 0, b, 0, readSize);
                }
                
                // chunkCount counts reads, including those that only fill pendingBuffer, so arg1
                // values in posted messages can skip numbers.
                chunkCount++;
                if (handler == null) {
                    break;
                }
                Message message = handler.obtainMessage(4);
                message.arg1 = chunkCount;
                // Without regrouping, each read is posted as it is and totalReadSize grows by its
                // mono sample count.
                if (!hasPending) {
                    message.obj = b;
                    if (isStereo) {
                        totalReadSize += readSize / 2;
                    } else {
                        totalReadSize += readSize;
                    }                       
                } else {
                    // When the new samples fill pendingBuffer, one full block is sent and the
                    // overflow starts the next block. For example, with pendingBuffer 2240 long,
                    // pendingLength 2000 and 2048 new samples, 240 samples complete the block and
                    // 1808 are carried into pendingBuffer.
                    if (pendingLength + b.length >= pendingBuffer.length) {
                        int leftLen = pendingBuffer.length - pendingLength;
                        int sendLength = pendingBuffer.length;
                        short[] temp = new short[sendLength];
                        System.arraycopy(pendingBuffer, 0, temp, 0, pendingLength);
                        System.arraycopy(b, 0, temp, pendingLength, leftLen);
                        pendingLength = (pendingLength + b.length) - pendingBuffer.length;
                        System.arraycopy(b, leftLen, pendingBuffer, 0, pendingLength);
                        message.obj = temp;
                        totalReadSize += sendLength;
                    } else if (!session.isSpeechEnded()) {
                        System.arraycopy(b, 0,  pendingBuffer, pendingLength, b.length);
                        pendingLength += b.length;
                        continue;
                    } else {
                        int totalLength = pendingLength + b.length;
                        short[] temp = new short[totalLength];
                        System.arraycopy(pendingBuffer, 0, temp, 0, pendingLength);
                        System.arraycopy(b, 0, temp, pendingLength, b.length);
                        pendingLength = 0;
                        message.obj = temp;
                        totalReadSize += totalLength;
                    }                    
                }
                
                if (session == null) {
                    break;
                }
                // At the limit with a running session, the session is told to finish and this
                // chunk is posted with arg1 negated before the loop stops. At the limit with a
                // stopped session, nothing is sent and reading goes on.
                if (totalReadSize >= maxLength*sampleRate) {                   
                    if (session.isRunning()) {
                        session.finishRecording();
                        message.arg1 = - message.arg1;
                        message.sendToTarget();
                        break;
                    }
                } else if (session.isSpeechEnded() && session.isRunning()) {
                    message.arg1 = message.arg1 > 0 ? 
                            -message.arg1 : message.arg1;
                    message.sendToTarget();
                    break;
                } else if (session.isRunning()) {
                    message.sendToTarget();
                } else {
                    continue; 
                }
            }
            // Clearing the session and handler after release makes later calls to the send helpers
            // do nothing.
            releaseRecorder();
            session = null;
            handler = null;
	    }
	}
}
