/*
 * Runs a worker thread with its own looper that turns PCM frames from a recognition session into
 * encoded bytes. The session posts frames as message 0 to the handler published in run. Each frame
 * goes through processAudio, which can pass it through the voice activity detector in applyVad
 * before encodeFrame. The result, or an error code, is posted to the session's main handler as
 * message 5 or 7. Flags that processAudio and applyVad set are read back within the same
 * handleEncodeMessage call. Message 1 stops the looper and frees the native encoder and DSP
 * states, after which the instance cannot be reused.
 */
package com.evrovan.speech.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.framework.RecognitionSession;
import com.evrovan.speech.utils.SpeechRecorder;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

public class EncodeThread implements Runnable {
    private RecognitionSession task;
    /**
     * True only for the 8000 Hz mode; every encoder call receives it to select the narrowband
     * path.
     */
    private boolean narrowband = false;
    SpeexIMEInterface encoder = null;
    /**
     * These per-frame outcome flags are reset at the start of every processAudio call and read
     * right after it in handleEncodeMessage.
     */
    private boolean noSpeech = false;
    private boolean pendingEnd = false;
    private boolean encodeFailed = false;
    private long dspHandle = 0;
    private long encoderHandle = 0;
    private boolean running = false;
    /**
     * Stays true until a frame with any non-zero sample arrives; while it is true, a second or
     * more of detected silence is reported as forbidden audio.
     */
    private boolean leadingSilence = true;
    private Handler workHandler;

    private SpeechRecorder vad;
    private SpeechRecorder.DetectionState vadResult;
    /**
     * Set from the detector's endpoint result; once it is true, further frames are ignored and the
     * thread shuts itself down.
     */
    private boolean speechDetected;
    /**
     * Samples per chunk read back from the detector, covering 20 ms: 160 at 8000 Hz or 320 at
     * 16000 Hz.
     */
    private int frameSize;
    private int sampleRate;
    private int bandMode;
    private Handler callbackHandler;

    private boolean useVad = true;

    public EncodeThread(int mode,
                        RecognitionSession recognitionTask,
                        boolean useVad
    ) {
        task = recognitionTask;
        callbackHandler = task.getMainHandler();

        this.useVad = useVad;

        encoder = new SpeexIMEInterface();

        // Any mode other than 0 selects 16000 Hz.
        if (mode == 0)
            sampleRate = 8000;
        else
            sampleRate = 16000;

        frameSize = (int) (0.02 * sampleRate);
        speechDetected = false;

        // Analysis window of 25 ms with a 10 ms hop: 400 and 160 samples at 16000 Hz, or 200 and
        // 80 at 8000 Hz.
        int frameLength = (int) (0.025 * sampleRate);
        int frameShift = (int) (0.01 * sampleRate);
        int fftSize = 512;
        int smoothWidth = 8;
        int maxFrameCount = this.task.getFrameCount();
        vad = new SpeechRecorder(16, sampleRate, frameLength, frameShift,
                8192, 2048, 0.80, 0.995,
                0.96, 0.99, 2.2, 2.5, 3.0, 4.0,
                fftSize, smoothWidth, maxFrameCount, this.task.isSecure());

        // encoderState and dspState are already allocated here, because field initializers run
        // before the constructor body wherever they are declared.
        encoderHandle = encoder.open(4, 0, 7, 1, encoderState);

        bandMode = 1;
        if (8000 == sampleRate) {
            bandMode = 0;
            narrowband = true;
        }

        dspHandle = encoder.dspOpen(bandMode, dspState);

        // Becomes true only when run starts on the worker thread.
        running = false;
    }

    public void run() {
        running = true;
        // The looper must exist on this thread before the Handler below can bind to it.
        Looper.prepare();
        this.workHandler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                try {
                    // Exceptions are caught per message, so one bad frame does not end the loop.
                    handleEncodeMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Published so the session can post frames and the stop message to this thread.
        task.setEncoderHandler(this.workHandler);
        // Blocks until message 1 quits the looper.
        Looper.loop();
    }

    private void handleEncodeMessage(Message msg) {
        // After release, messages that still arrive are dropped here.
        if (!running) {
            return;
        }
        switch (msg.what) {
            case 0:
                if (!speechDetected) {
                    short[] pcmData = (short[]) msg.obj;
                    byte[] srcData = processAudio(pcmData);
                    // processAudio above already ran with this flag as it stood before the frame,
                    // so a frame's own samples only affect the silence check from the next frame
                    // on.
                    if (leadingSilence) {
                        for (int j = 0; j < pcmData.length; j++) {
                            if (pcmData[j] != 0) {
                                leadingSilence = false;
                                break;
                            }
                        }
                    }

                    if (srcData != null && callbackHandler != null && task != null && task.isRunning()) {
                        Message message = callbackHandler.obtainMessage(5);
                        message.obj = srcData;
                        // The frame's arg1 is forwarded, and a positive value is negated once the
                        // endpoint is reached; for example, 3 becomes -3.
                        message.arg1 = msg.arg1;
                        if (message.arg1 > 0 && speechDetected) {
                            message.arg1 = -message.arg1;
                        }
                        message.sendToTarget();
                    } else if (noSpeech && msg.arg1 < 0) {
                        sendSpeechTimeout();
                    } else if (pendingEnd || encodeFailed) {
                        sendPreprocessError(4);
                    }

                    // Pending frames are dropped and a stop message is queued, so this thread
                    // shuts down after the endpoint.
                    if (speechDetected) {
                        workHandler.removeMessages(0);
                        workHandler.obtainMessage(1).sendToTarget();
                    }
                }
                break;
            case 1:
                // quit only stops the loop after this message returns, so release still runs on
                // this thread.
                Looper.myLooper().quit();
                running = false;
                release();
                break;
        }
    }

    private byte[] processAudio(short[] data) {
        // The flags are cleared first so they describe only this frame; a null frame returns with
        // all of them false, so nothing is sent.
        noSpeech = false;
        pendingEnd = false;
        encodeFailed = false;
        short[] processedData;
        if (data == null)
            return null;
        if (useVad)
            processedData = applyVad(data);
        else
            processedData = data;
        if (processedData != null) {
            byte[] vocEncoded = encodeFrame(processedData, processedData.length);
            if (vocEncoded == null) {
                encodeFailed = true;
            }
            return vocEncoded;
        }
        // Reached when applyVad returned null, either because it timed out or forbade the audio,
        // or because it read back no chunk.
        noSpeech = true;
        return null;
    }

    private byte[] encodeFrame(short[] frame, int length) {
        // An empty frame yields null, which processAudio records as an encoding failure.
        if (frame == null || length == 0) {
            return null;
        }
        // The encoder sizes the output buffer for this sample count and band before encoding into
        // it.
        byte[] encoded = new byte[encoder.getDestSize(narrowband, length, encoderState)];
        encoder.encodeToRaw(frame, encoded, narrowband, encoderState);
        return encoded;
    }

    private void release() {
        vad = null;
        vadResult = null;
        // Each native state is closed before its buffer reference is dropped.
        encoder.dspClose(dspState);
        dspState = null;
        dspHandle = 0;

        encoder.close(encoderState);
        encoderState = null;
        encoderHandle = 0;
        encoder = null;

        // Detaches this thread from the session so that no further frames are posted to it.
        task.setEncoderHandler(null);
        task = null;

        callbackHandler = null;
        workHandler = null;
    }

    private short[] applyVad(short[] data) {
        if (data == null) {
            return null;
        }
        vadResult = vad.feed(data, data.length);
        // On reaching the endpoint the session is told to stop recording, but this frame is still
        // checked and encoded.
        speechDetected = vadResult.endpointReached;
        if (speechDetected) {
            task.setStopFlag(0);
            task.finishRecording();
        }
        // A timeout is reported directly and the frame is discarded.
        if (vadResult.timedOut) {
            sendSpeechTimeout();
            return null;
        }
        // At least one second of silence before any non-zero sample is reported as forbidden audio
        // instead of being encoded.
        if (vadResult.silenceSeconds >= 1 && leadingSilence) {
            sendAudioForbidden();
            return null;
        }
        // Reads frameSize samples back from the detector instead of returning the input frame.
        return vad.readChunk(frameSize);
    }

    /**
     * All three error senders post message 7 with the code in arg1, and only while the session is
     * still running.
     */
    private void sendSpeechTimeout() {
        if (callbackHandler != null && task != null && task.isRunning()) {
            Message message = callbackHandler.obtainMessage(7);
            message.arg1 = CoreControl.ERROR_SPEECH_TIMEOUT;
            message.sendToTarget();
        }
    }

    private void sendAudioForbidden() {
        if (callbackHandler != null && task != null && task.isRunning()) {
            Message message = callbackHandler.obtainMessage(7);
            message.arg1 = CoreControl.ERROR_AUDIO_FORBIDDEN;
            message.sendToTarget();
        }
    }

    public void sendPreprocessError(int level) {
        if (callbackHandler != null && task != null && task.isRunning()) {
            Message message = callbackHandler.obtainMessage(7);
            message.arg1 = CoreControl.ERROR_PREPROCESS;
            // arg2 carries the level; handleEncodeMessage passes 4 when encoding fails.
            message.arg2 = level;
            message.sendToTarget();
        }
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Buffers for the encoder's native state, filled by open and dspOpen and passed back on every
     * encoder call.
     */
    byte[] encoderState = new byte[64];
    byte[] dspState = new byte[64];
}
