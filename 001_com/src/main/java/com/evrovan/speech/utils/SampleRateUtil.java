/*
 * Maps a sample-rate id to Hz: 2 gives 8000, 0 and 3 give 16000, anything else 0.
 */
package com.evrovan.speech.utils;

/**
 * 采样率检测
 * <p>
 */
public class SampleRateUtil {
    public static final int sampleRateOf(int srId) {

        if (srId == 2) {

            return 8000;

        } else if (srId == 0 || srId == 3) {

            return 16000;

        } else {

            return 0;

        }
    }
}
