package com.evrovan.speech;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** The microphone under Robolectric (AudioRecord's shadow), fed with PCM that the test makes. */
public final class Microphone {
    private Microphone() {
    }

    /**
     * Serves the mono PCM (copied to both channels of a stereo recorder) at four times real time,
     * then silence; the latch opens once all of it has been read.
     */
    public static CountDownLatch feed(final short[] pcm) {
        final CountDownLatch drained = new CountDownLatch(1);
        // Read position in mono samples, kept across reads; it is an array so the lambda can
        // change it.
        final int[] read = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int channels = record.getChannelCount();
                for (int i = 0; i < size; i++) {
                    // For interleaved stereo the sample index moves once every channels entries,
                    // so i = 0 and i = 1 both take pcm[read].
                    int sample = read[0] + i / channels;
                    // Past the end of the PCM the recorder keeps getting zeros, which is silence.
                    buffer[offset + i] = sample < pcm.length ? pcm[sample] : 0;
                }
                // With size 640 on a stereo recorder, the position moves by 320 mono samples.
                read[0] += size / channels;
                if (read[0] >= pcm.length) {
                    drained.countDown();
                }
                try {
                    // 320 samples are 20 ms of 16 kHz audio; 320 / 64 sleeps 5 ms, which is four
                    // times real time.
                    Thread.sleep(size / channels / 64);
                } catch (InterruptedException e) {
                    // Returning 0 on interrupt lets the recorder's thread end.
                    return 0;
                }
                return size;
            }
        });
        return drained;
    }

    /** A voiced sound (150 Hz with harmonics up to 4 kHz) for seconds, after quiet seconds of faint noise. */
    public static short[] speech(double quiet, double seconds) {
        // 16 kHz mono: speech(0, 1) gives 16000 samples.
        short[] pcm = new short[(int) ((quiet + seconds) * 16000)];
        // A fixed seed gives the same noise on every run.
        Random noise = new Random(1);
        for (int i = 0; i < pcm.length; i++) {
            double t = i / 16000.0;
            double v = noise.nextGaussian() * 20;
            // Harmonics run from 150 to 3900 Hz (h = 1..26) with amplitude 3000/h, and only after
            // the quiet part.
            for (int h = 1; t >= quiet && h * 150 < 4000; h++) {
                v += 3000.0 / h * Math.sin(2 * Math.PI * 150 * h * t);
            }
            // The value is clamped to the 16-bit range before the cast, which would otherwise
            // wrap.
            pcm[i] = (short) Math.max(-32768, Math.min(32767, v));
        }
        return pcm;
    }

    /** Whether a recording's threads (session, recorder, encoder) still run, after waiting up to 5 s for them to end. */
    public static boolean engineThreadsAlive() throws InterruptedException {
        // 50 checks 100 ms apart is at most 5 s.
        for (int i = 0; i < 50; i++) {
            boolean alive = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // A thread counts as alive when any of its frames is a run() of a class in
                    // this package.
                    alive |= frame.getClassName().startsWith("com.evrovan.speech.") && frame.getMethodName().equals("run");
                }
            }
            if (!alive) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }
}
