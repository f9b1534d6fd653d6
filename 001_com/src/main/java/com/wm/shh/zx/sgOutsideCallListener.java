/*
 * Receives speech-recognition callbacks for recordings started by PlatformHelper's shared control.
 * Only errors reach the game, sent to PlatformListener with the error code as text. Results are
 * only logged, and every other callback does nothing.
 */
package com.wm.shh.zx;

import android.os.Bundle;
import android.util.Log;

import com.evrovan.speech.listener.OutsideCallListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class sgOutsideCallListener implements OutsideCallListener{
    @Override
    public void onError(int error) {
        Log.e("===========onError================",String.valueOf(error));
        UnityPlayer.UnitySendMessage("PlatformListener", "OnSougouSpeechError", String.valueOf(error));
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(short[] buffer) {

    }

    @Override
    public void onEndOfSpeech(String intermediateResult) {

    }

    @Override
    public void onEndOfSpeech(byte[] audioResult) {

    }

    @Override
    public void onResults(List<List<String>> results) {
        // Results are logged but not forwarded, and the game reads recorded audio through
        // PlatformHelper's buffer methods instead.
        Log.e("===========onResults================",String.valueOf(results));
    }

    @Override
    public void onPartResults(List<List<String>> results) {

    }

    @Override
    public void onClientChoose(int index, int times) {

    }

    @Override
    public void onClientClick(int times) {

    }

    @Override
    public void onClientUpdate(int type, int times) {

    }

    @Override
    public void onQuitQuietly(int type) {

    }
}
