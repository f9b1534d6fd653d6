/*
 * Keeps one process-wide AudioManager for taking and releasing transient audio focus on the music
 * stream. initAudioUtil must run first; until then both focus calls log an error and return -1
 * without reaching the manager.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {
	private static AudioManager audioManager;
	private static Context context;
	
	public static void initAudioUtil(Context context){
		AudioUtil.context = context;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	/**
	 * The same listener object is passed to request and abandon, so the manager can match the
	 * release to the request. Only a permanent loss gets a response, which is to give focus up.
	 */
	static AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            	abandonAduioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            	break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            	break;
            }
        }
    };
    
    
    public static int requireAudioFocus(){
    	if (audioManager == null) {
    		LogUtil.loge("AudioUtil # requireAudioFocus(), mAudioManager is null");
    		return -1;
    	}
    	// Returns the manager's result code, such as AUDIOFOCUS_REQUEST_GRANTED.
    	return audioManager.requestAudioFocus(focusChangeListener,  
	              // Use the music stream.  
	              AudioManager.STREAM_MUSIC,  
	              // Request transient focus.  
	              AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    
    public static int abandonAduioFocus(){
    	if (audioManager == null) {
    		LogUtil.loge("AudioUtil # abandonAduioFocus(), mAudioManager is null");
    		return -1;
    	}
    	return audioManager.abandonAudioFocus(focusChangeListener);
    }
}
