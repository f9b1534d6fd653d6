package com.evrovan.speech.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.evrovan.speech.listener.AudioPlayListener;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Shared state of the speech SDK: the network/audio error log, the compressed audio of the last
 * recording, and playback of such audio.
 */
public class CommonUtils {
    /** Error log file; null until setDirPathForNetworkAudioErrFile is given a directory. */
    public static String sNetworkAudioErrFilePath;
    /** host[:port] that replaces the fixed hosts of the SDK's servers (set to point them at this machine); null keeps them. */
    public static String sServerHost;

    private static final int PLAY_SAMPLE_RATE = 16000;
    private static final int SPEEX_QUALITY = 4;

    /**
     * Set and read from different threads. It is never null; empty means no recording.
     */
    private static volatile byte[] compressedAudioData = new byte[0];
    private static volatile AudioPlayListener audioPlayListener;

    /** Address of the SDK's server script at host, or at sServerHost when that is set. */
    public static String serverUrl(String host) {
        return "http://" + (sServerHost == null ? host : sServerHost) + "/index.cgi?";
    }

    public static void setDirPathForNetworkAudioErrFile(String dir, String packageName) {
        if (dir == null || dir.length() == 0) {
            return;
        }
        FileOperator.createDirectory(dir, true, false);
        // Creating the directory may fail without notice; writeErrorLog then returns false on the
        // IOException.
        sNetworkAudioErrFilePath = new File(dir, packageName + "_network_audio_err.log").getPath();
    }

    /** Appends one line to the error log at path; returns whether it was written. */
    public static synchronized boolean writeErrorLog(String path, int errorCode, String imei, String startTime,
                                                     int sequenceNo, String message) {
        if (path == null) {
            return false;
        }
        try (Writer writer = new FileWriter(path, true)) {
            writer.write(System.currentTimeMillis() + "\terror=" + errorCode + "\timei=" + imei
                    + "\tstart_time=" + startTime + "\tsequence_no=" + sequenceNo + "\t" + message + "\n");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeErrorLog(String path, int errorCode, String imei, String startTime,
                                        int sequenceNo, Exception e) {
        // A null exception is written as "null".
        return writeErrorLog(path, errorCode, imei, startTime, sequenceNo, String.valueOf(e));
    }

    /** Size in bytes of the file at path, 0 when there is none. */
    public static long getFileSize(String path) {
        // A missing file also has length 0.
        return path == null ? 0 : new File(path).length();
    }

    public static void setCompressedAudioData(byte[] data) {
        compressedAudioData = data == null ? new byte[0] : data;
    }

    /** Speex audio of the last recording; empty before any. */
    public static byte[] getCompressedAudioData() {
        return compressedAudioData;
    }

    public static void init(AudioPlayListener listener) {
        audioPlayListener = listener;
    }

    /**
     * Decodes the recording's raw Speex frames (wideband, quality 4) and plays them on a thread of
     * their own; the listener given to init hears completeAudioPlay once playback has ended.
     */
    public static void playAudio(final byte[] speexData) {
        // The listener is read now, so a later init does not change who hears about this playback.
        final AudioPlayListener listener = audioPlayListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // completeAudioPlay is called even when nothing decodes or plays.
                play(decode(speexData));
                if (listener != null) {
                    listener.completeAudioPlay();
                }
            }
        }).start();
    }

    private static short[] decode(byte[] speexData) {
        SpeexIMEInterface decoder = new SpeexIMEInterface();
        // Decoder state, passed to every call from open to close.
        byte[] state = new byte[64];
        decoder.open(4, 0, SPEEX_QUALITY, 1, state);
        // Null data decodes to nothing. A negative size is treated as empty.
        int size = speexData == null ? 0 : decoder.getDecodeSize(false, speexData.length, state);
        short[] pcm = new short[Math.max(size, 0)];
        // A failed decode drops the whole recording rather than playing part of it.
        if (size > 0 && decoder.decode(speexData, pcm, false, state) < 0) {
            pcm = new short[0];
        }
        decoder.close(state);
        return pcm;
    }

    private static void play(short[] pcm) {
        if (pcm.length == 0) {
            return;
        }
        int minBuffer = AudioTrack.getMinBufferSize(PLAY_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, PLAY_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
        try {
            long start = System.currentTimeMillis();
            track.play();
            // Two bytes per 16-bit sample, little-endian as ENCODING_PCM_16BIT expects.
            byte[] bytes = new byte[pcm.length * 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
            for (int offset = 0; offset < bytes.length; ) {
                int written = track.write(bytes, offset, bytes.length - offset);
                // Zero or a negative error code stops the loop instead of spinning.
                if (written <= 0) {
                    break;
                }
                offset += written;
            }
            // writing returns once the last samples are queued; wait until they have been heard
            long left = start + pcm.length * 1000L / PLAY_SAMPLE_RATE - System.currentTimeMillis();
            if (left > 0) {
                Thread.sleep(left);
            }
            track.stop();
        } catch (IllegalStateException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            track.release();
        }
    }
}
