package com.sohu.inputmethod.voice.encode;

/**
 * Stand-in for the speech vendor's native Speex wrapper (a JNI class shipped with its .so files, in
 * no registry). No Java Speex package is served by the registry here, so this is a plain codec of
 * its own, not Speex: it keeps Speex's frame layout (20 ms frames, 160 samples narrowband or 320
 * wideband, a fixed number of bytes per frame for each quality 0..10 at Speex's bit rates, so
 * wideband quality 4 gives 1600 bytes a second) and stores each frame as that many µ-law bytes,
 * each the mean of its slice of samples; decoding interpolates between them. The codec state lives
 * in the caller's 64-byte arrays, as with the native wrapper.
 */
public class SpeexIMEInterface {
    private static final int OPEN = 0x5a;
    private static final int[] WIDE_BYTES = {10, 15, 20, 25, 32, 42, 52, 60, 70, 86, 106};
    private static final int[] NARROW_BYTES = {6, 10, 15, 20, 20, 28, 28, 38, 38, 46, 62};

    /** Opens a codec at {@code quality} 0..10 into {@code state}; returns a handle, or 0 on failure. */
    public long open(int mode, int submode, int quality, int complexity, byte[] state) {
        if (state == null || state.length < 4 || quality < 0 || quality > 10) {
            return 0;
        }
        state[0] = OPEN;
        state[1] = (byte) quality;
        return System.identityHashCode(state);
    }

    /** Opens the preprocessing state; bandMode 0 is 8 kHz, 1 is 16 kHz. */
    public long dspOpen(int bandMode, byte[] dspState) {
        if (dspState == null || dspState.length < 4) {
            return 0;
        }
        dspState[0] = OPEN;
        dspState[2] = (byte) bandMode;
        return System.identityHashCode(dspState);
    }

    /** Bytes that encoding {@code sampleCount} samples takes, or -1 when the codec is not open. */
    public int getDestSize(boolean narrowband, int sampleCount, byte[] state) {
        if (!isOpen(state) || sampleCount <= 0) {
            return -1;
        }
        int frame = frameSamples(narrowband);
        return (sampleCount + frame - 1) / frame * frameBytes(narrowband, state);
    }

    /** Encodes {@code pcm} (a last partial frame padded with silence); returns the bytes written, or -1. */
    public int encodeToRaw(short[] pcm, byte[] out, boolean narrowband, byte[] state) {
        int size = pcm == null ? -1 : getDestSize(narrowband, pcm.length, state);
        if (size <= 0 || out == null || out.length < size) {
            return -1;
        }
        int n = frameSamples(narrowband);
        int b = frameBytes(narrowband, state);
        for (int i = 0; i < size; i++) {
            int from = (i / b) * n + (i % b) * n / b;
            int to = (i / b) * n + (i % b + 1) * n / b;
            long sum = 0;
            for (int s = from; s < to; s++) {
                sum += s < pcm.length ? pcm[s] : 0;
            }
            out[i] = linearToUlaw((int) (sum / (to - from)));
        }
        return size;
    }

    /** Samples that decoding {@code byteCount} bytes gives, or -1 when the codec is not open. */
    public int getDecodeSize(boolean narrowband, int byteCount, byte[] state) {
        if (!isOpen(state) || byteCount < 0) {
            return -1;
        }
        return byteCount / frameBytes(narrowband, state) * frameSamples(narrowband);
    }

    /** Decodes whole frames of {@code raw} into {@code pcm}; returns the samples written, or -1. */
    public int decode(byte[] raw, short[] pcm, boolean narrowband, byte[] state) {
        int size = raw == null ? -1 : getDecodeSize(narrowband, raw.length, state);
        if (size < 0 || pcm == null || pcm.length < size) {
            return -1;
        }
        int n = frameSamples(narrowband);
        int b = frameBytes(narrowband, state);
        for (int s = 0; s < size; s++) {
            // position of the sample among the slice centres of all frames
            double pos = (s / n) * b + ((s % n) + 0.5) * b / n - 0.5;
            int i = (int) Math.floor(pos);
            int last = size / n * b - 1;
            int lo = ulawToLinear(raw[Math.max(0, Math.min(i, last))]);
            int hi = ulawToLinear(raw[Math.max(0, Math.min(i + 1, last))]);
            pcm[s] = (short) Math.round(lo + (hi - lo) * (pos - i));
        }
        return size;
    }

    public void dspClose(byte[] dspState) {
        clear(dspState);
    }

    public void close(byte[] state) {
        clear(state);
    }

    private static boolean isOpen(byte[] state) {
        return state != null && state.length >= 4 && state[0] == OPEN;
    }

    private static void clear(byte[] state) {
        if (state != null) {
            java.util.Arrays.fill(state, (byte) 0);
        }
    }

    private static int frameSamples(boolean narrowband) {
        return narrowband ? 160 : 320;
    }

    private static int frameBytes(boolean narrowband, byte[] state) {
        return (narrowband ? NARROW_BYTES : WIDE_BYTES)[state[1]];
    }

    // G.711 µ-law
    private static byte linearToUlaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static int ulawToLinear(byte code) {
        int u = ~code & 0xff;
        int magnitude = ((((u & 0x0f) << 3) + 0x84) << ((u >> 4) & 0x07)) - 0x84;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }
}
