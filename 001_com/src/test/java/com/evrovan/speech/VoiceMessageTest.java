/*
 * Runs recording, cancelling, playback and error reports through PlatformHelper's static calls. It
 * checks what reached the game in UnityPlayer.messages, where each entry is an object, method and
 * payload triple. The microphone is Microphone's fake source on AudioRecord's shadow, and tearDown
 * clears it so that no test reads another's source. Several tests wait on latches or poll the
 * messages for up to 5 s, because recording and playback run on their own threads.
 */
package com.evrovan.speech;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.utils.CommonUtils;
import com.tortatix.pwim.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.PlatformHelper;
import com.wm.shh.zx.sgOutsideCallListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's voice messages through PlatformHelper's _sg* calls, after the app has started. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts the launcher activity as a real launch would, before any _sg call is made.
        Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Drops the messages sent during startup, so the counts below see only this test's
        // messages.
        UnityPlayer.messages.clear();
        CommonUtils.setCompressedAudioData(null); // as in a new process
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static int count(String method) {
        int n = 0;
        // The list is read under its lock, because recording and playback threads may add messages
        // while it is being read.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Counts only messages addressed to the "PlatformListener" object with this
                // method.
                n += message[0].equals("PlatformListener") && message[1].equals(method) ? 1 : 0;
            }
        }
        return n;
    }

    private static String lastMessage(String method) {
        String last = null;
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Unlike count, this matches only on the method and returns the payload of the
                // latest match, or null if there is none.
                last = message[1].equals(method) ? message[2] : last;
            }
        }
        return last;
    }

    @Test
    public void withoutTheMicrophoneNothingStartsAndTheBufferIsEmpty() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CountDownLatch drained = Microphone.feed(new short[1]);
        PlatformHelper._sgStartRecording();
        // With the microphone denied, the latch stays closed for the full 500 ms, which shows
        // nothing was read.
        assertFalse(drained.await(500, TimeUnit.MILLISECONDS));
        PlatformHelper._sgStopRecording();
        assertEquals(0, count("OnSougouSpeechResult"));
    }

    @Test
    public void aRecordingReachesTheGameAsSpeexAudioWithItsLengthAndDuration() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CountDownLatch drained = Microphone.feed(Microphone.speech(0, 1));
        PlatformHelper._sgStartRecording();
        // The latch opens once every sample of the one-second sound has been read; the extra 300
        // ms lets encoding finish before the stop.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        PlatformHelper._sgStopRecording();

        // The result that the game receives for a recording is a single space.
        assertEquals(" ", lastMessage("OnSougouSpeechResult"));
        byte[] audio = PlatformHelper._sgGetAudioBuffer();
        int length = PlatformHelper._sgGetAudioBufferLength();
        assertEquals(audio.length, length);
        // wideband Speex at quality 4: 32 bytes for each 20 ms frame, 1600 bytes a second
        assertEquals(0, length % 32);
        // One second of speech must give at least 1600 bytes.
        assertTrue(String.valueOf(length), length >= 1600);
        // The duration is length / 1600 seconds; for example, 1632 bytes gives 1.02 s.
        assertEquals(length / 1600.0, PlatformHelper._sgGetSpeexDuration(length), 1e-9);
        assertFalse("the recording's threads still run", Microphone.engineThreadsAlive());

        // the next recording, stopped before any audio came, reports none (not the previous audio)
        final CountDownLatch reading = new CountDownLatch(1);
        // This source opens the latch on its first read and then holds each read for 1 s, so the
        // stop below lands before any audio arrives.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                reading.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        PlatformHelper._sgStartRecording();
        assertTrue(reading.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        // The stop comes 100 ms into the first blocked read.
        PlatformHelper._sgStopRecording();
        assertEquals(0, PlatformHelper._sgGetAudioBufferLength());
        // The count is still 1, from the first recording, so the second stop sent no result to the
        // game.
        assertEquals(1, count("OnSougouSpeechResult"));
        assertFalse("the recording's threads still run", Microphone.engineThreadsAlive());
    }

    @Test
    public void cancellingEndsTheRecordingWithoutAResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CountDownLatch drained = Microphone.feed(Microphone.speech(0, 0.5));
        PlatformHelper._sgStartRecording();
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        // Cancelling right after all audio was read must send no result.
        PlatformHelper._sgCancleRecording();
        assertEquals(0, count("OnSougouSpeechResult"));
        assertFalse("the recording's threads still run", Microphone.engineThreadsAlive());
    }

    @Test
    public void playingTheAudioDecodesItToTheSpeakerThenTellsTheGame() throws Exception {
        short[] pcm = Microphone.speech(0, 1);
        // The test sound is encoded with the same Speex codec class, so the decoded audio can be
        // compared with the PCM the test made.
        com.sohu.inputmethod.voice.encode.SpeexIMEInterface codec = new com.sohu.inputmethod.voice.encode.SpeexIMEInterface();
        byte[] state = new byte[64];
        codec.open(4, 0, 4, 1, state);
        byte[] audio = new byte[codec.getDestSize(false, pcm.length, state)];
        codec.encodeToRaw(pcm, audio, false, state);

        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to any AudioTrack; it is synchronized because playback
        // writes from its own thread.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (AudioTrack track, byte[] data, AudioFormat format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            long start = System.currentTimeMillis();
            PlatformHelper._sgPlayAudioBuffer(audio);
            // Polls every 100 ms for up to 5 s until the game is told that playback finished.
            for (int i = 0; i < 50 && count("OnSougouSpeechPlayerDidFinishPlaying") == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(1, count("OnSougouSpeechPlayerDidFinishPlaying"));
            // The finish must not come before one second, the length of the sound.
            assertTrue("finished before the audio had played", System.currentTimeMillis() - start >= 1000);
        } finally {
            // The listener is removed in finally, so it never stays registered after a failed
            // assertion.
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
        // The bytes are read back as 16-bit little-endian samples, two bytes each.
        short[] heard = new short[played.size() / 2];
        ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(heard);
        assertEquals(pcm.length, heard.length);
        // the sound's 150 Hz fundamental comes through the codec: heard and made correlate
        double dot = 0, made = 0, got = 0;
        for (int i = 0; i < pcm.length; i++) {
            dot += (double) pcm[i] * heard[i];
            made += (double) pcm[i] * pcm[i];
            got += (double) heard[i] * heard[i];
        }
        // This is a normalized correlation, where 1 means identical; anything above 0.5 shows the
        // sound survived the codec.
        assertTrue(dot / Math.sqrt(made * got) > 0.5);
    }
    @Test
    public void errorsReachTheGameWithTheirCode() throws Exception {
        // the microphone gives nothing: an audio error, also written to the error log
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A microphone that returns zero samples on every read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                return 0;
            }
        });
        PlatformHelper._sgStartRecording();
        // Polls every 100 ms for up to 5 s until an error reaches the game.
        for (int i = 0; i < 50 && lastMessage("OnSougouSpeechError") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(String.valueOf(CoreControl.ERROR_AUDIO), lastMessage("OnSougouSpeechError"));
        String log = new String(Files.readAllBytes(Paths.get(CommonUtils.sNetworkAudioErrFilePath)), "UTF-8");
        // The error file written under the shared path must hold both error codes.
        assertTrue(log, log.contains("error=3") && log.contains("audioErrorCode=-105"));

        // an engine that needs the network, without one
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        String dir = app.getFilesDir().getAbsolutePath() + "/";
        // An engine built directly, with the files directory as both of its directory arguments.
        CoreControl online = new CoreControl(0, 5, 0, 1, 5, 0, 1, 0, 2, "", app, false, dir, false, dir, 20, false, true, 30);
        online.setRecognizingListener(new sgOutsideCallListener());
        online.startListening();
        // The assertion follows startListening with no wait, so the missing network is reported to
        // the game straight away.
        assertEquals(String.valueOf(CoreControl.ERROR_NETWORK_UNAVAILABLE), lastMessage("OnSougouSpeechError"));
    }
}
