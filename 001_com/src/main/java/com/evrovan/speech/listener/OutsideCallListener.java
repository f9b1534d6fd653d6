package com.evrovan.speech.listener;

import android.os.Bundle;

import java.util.List;

/**
 * Callbacks from the speech engine to the host; onEndOfSpeech is overloaded, with a String and a
 * raw byte[] form.
 */
public interface OutsideCallListener {
	public void onEndOfSpeech(String what);
	public void onError(int error);

	public void onReadyForSpeech(Bundle params);
	public void onBeginningOfSpeech();

	/**
	 * the first level of array represents different recognized sentence
	 * the second level of array represents different candidates of each recognized sentence
	 * */
	public void onResults(List<List<String>> candidates);
	public void onQuitQuietly(int which);
	public void onEndOfSpeech(byte[] data);
	public void onClientClick(int val);
	public void onClientChoose(int input, int val);
	public void onClientUpdate(int param, int val);
	public void onRmsChanged(float rmsdB);
	public void onPartResults(List<List<String>> candidates);
	public void onBufferReceived(short[] buffer);
	
}
