/*
 * Gathers detected speech into a fixed sample buffer and hands it out in fixed-size chunks. feed
 * passes each block to a VoiceActivityDetector that is given this recorder, then reads the shared
 * DetectionState to decide whether to copy detector output into the buffer or to count silence.
 * readChunk reads the span between readPos and writePos.
 */
package com.evrovan.speech.utils;

import android.os.Build;
import android.text.TextUtils;

public class SpeechRecorder {

	private VoiceActivityDetector detector;
	private short[] buffer;
	private int writePos;
	private int readPos;
	private int sampleRate;
	private int frameCenterShift;
	private int frameCount;
	private boolean endDetected;
	private boolean enableTail;
	private static float threshold = 40.0f;
	public DetectionState state;

	public SpeechRecorder(int sampleBits, int sampleRate, int frameLength, int frameShift, int frameCenterShift, int historyExtra,
			double specSmooth, double rollback, double highLobby, double alpha, double lowBandTh,
			double midBandTh, double highBandTh, double topBandTh, int fftSize, int smoothWidth, int bufferSeconds, boolean enableTail) {
		this.sampleRate = sampleRate;
		this.frameCenterShift = frameCenterShift;
		this.enableTail = enableTail;

		state = new DetectionState();
		// threshold is static, so the Nexus 4 value stays for every later instance in the process.
		if (TextUtils.equals(Build.MODEL, "Nexus 4")){
			threshold = 55.0f;
		}
		detector = new VoiceActivityDetector(sampleRate, frameLength, frameShift,
				frameCenterShift, historyExtra + frameCenterShift, specSmooth,
				rollback, highLobby, alpha, lowBandTh, midBandTh, highBandTh, topBandTh,
				fftSize, smoothWidth, this, 20, threshold);
		// Bytes per second times seconds, halved to count 16-bit shorts: 16 bits at 16000 Hz for
		// 10 seconds is 320000 bytes, or 160000 shorts.
		buffer = new short[(sampleBits * sampleRate / 8 * bufferSeconds) >> 1];
		writePos = 0;
		readPos = 0;
		endDetected = false;
		frameCount = 0;
	}

	private void captureTail() {
		int len = detector.readHistory(buffer, writePos);
		writePos += len;
	}

	private void captureHead() {
		int len = detector.readOutput(buffer, writePos);
		writePos += len;
	}

	public DetectionState feed(short[] samples, int count) {
		detector.processInput(samples, count, ++frameCount);
		if (state.active) {
			if (state.finished) {
				if (state.needsTail)
					captureTail();
				captureHead();
			} else if (state.confidence < 1.17) {
				captureHead();
			} else if (enableTail) {
				endDetected = true;
				state.endpointReached = true;
				captureHead();
			}
		} else {
			// give up after 3 seconds without speech
			if (state.silenceSeconds < 3.0) {
				// Silence is measured in seconds of input: 1600 samples at 16000 Hz add 0.1, so
				// about 30 such blocks reach the 3-second limit.
				state.silenceSeconds += (count * 1.0) / sampleRate;
			} else {
				endDetected = true;
				state.endpointReached = true;
				state.timedOut = true;
			}
		}

		return state;
	}

	public short[] readChunk(int len) {
		short[] ret = null;
		if (state.active && len > 0) {
			int available = writePos - readPos;
			if (available < 0) {
			} else {
				if (!endDetected) {
					// Before the end, only whole chunks are handed out: with len 320 and 1000
					// available, 960 are returned.
					available -= available % len;
				}
				if (available > 0) {
					if (readPos + available >= buffer.length) {
						available = buffer.length - readPos;
					}
					int modulo = available % len;
					// After the end, the remainder is padded with zeros to a whole chunk: 1000
					// available with len 320 gives 1280 shorts, the last 280 of them zero.
					int outLen = modulo == 0 ? available : len + available - modulo;
					ret = new short[outLen];
					int i = 0;
					for (; i < available; i++) {
						ret[i] = buffer[readPos + i];
					}
					for (; i < outLen; i++) {
						ret[i] = 0;
					}
					readPos += available;
				}
			}
		}

		return ret;
	}

	//XXX state is mutable and shared
	public class DetectionState {
		public boolean endpointReached = false;
		public boolean active = false;
		public boolean finished = false;
		public boolean needsTail = false;
		public boolean timedOut = false;
		public double silenceSeconds = 0;
		public double confidence = 0;
	}

}
