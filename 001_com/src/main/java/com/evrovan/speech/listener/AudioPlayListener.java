package com.evrovan.speech.listener;

/**
 * Callback fired once playback of the audio has finished.
 */
public interface AudioPlayListener {
	/**
	 * have finished playing the audio
	 */
	public void completeAudioPlay();
}
