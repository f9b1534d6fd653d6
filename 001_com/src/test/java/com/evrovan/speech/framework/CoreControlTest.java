/*
 * Runs the CoreControl speech engine under Robolectric against a local RecognitionServer, feeding
 * it simulated microphone audio and turning the listener callbacks into text lines in a queue.
 * Each test builds an engine with engine() and drives it, mostly through recognize(). It then
 * checks the reported events, the requests the server recorded, and the network-audio error log
 * file. setUp points the static CommonUtils.sServerHost at the fresh server. tearDown resets that
 * host, clears the shadowed audio source and stops the server, so no test sees another's state.
 */
package com.evrovan.speech.framework;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.evrovan.speech.Microphone;
import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import speechserver.RecognitionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreControlTest {
    private RecognitionServer server;
    /**
     * Recorder adds a line per reported callback. The test thread blocks on this queue with a
     * 20-second poll timeout, so callbacks that arrive later are still seen.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new RecognitionServer();
        // sServerHost is a static field, which is why tearDown sets it back to null.
        CommonUtils.sServerHost = server.address();
    }

    @After
    public void tearDown() {
        CommonUtils.sServerHost = null;
        // Drops the audio that Microphone.feed handed to the shadowed AudioRecord, so leftover
        // audio is not read by the next test's engine.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /**
     * Only the requireNetwork flag varies between tests; the app's files directory, with a
     * trailing slash, is passed twice as a storage directory. Every engine reports to a Recorder
     * that writes into the shared events queue.
     */
    private CoreControl engine(boolean requireNetwork) {
        Application app = RuntimeEnvironment.getApplication();
        String dir = app.getFilesDir().getAbsolutePath() + "/";
        CoreControl control = new CoreControl(0, 5, 0, 1, 5, 0, 1, 0, 2, "", app, false, dir, false, dir, 20,
                false, requireNetwork, 30);
        control.setRecognizingListener(new Recorder());
        return control;
    }

    /** Speaks into a started engine, stops once all is said, and returns what it reported up to its results or error. */
    private String recognize(CoreControl control) throws InterruptedException {
        CountDownLatch drained = Microphone.feed(Microphone.speech(0.5, 2.5));
        control.startListening();
        // feed returns a latch that is released once all the fed audio has been read.
        // stopListening only comes after that, and the test fails if it takes over 10 seconds.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        control.stopListening();
        StringBuilder seen = new StringBuilder();
        String event;
        // Collects lines until the queue stays empty for 20 seconds or a results or error line
        // arrives. That line is appended before the break, so it is the last line of the returned
        // text.
        while ((event = events.poll(20, TimeUnit.SECONDS)) != null) {
            seen.append(event).append('\n');
            if (event.startsWith("results") || event.startsWith("error")) {
                break;
            }
        }
        return seen.toString();
    }

    @Test
    public void onlineRecognitionUploadsTheSpeechAndDeliversPartAndFinalResults() throws Exception {
        String seen = recognize(engine(true));
        assertTrue(seen, seen.contains("part [[chunk 1: 3000 bytes]]"));
        // (?s) lets the dots cross newlines, so the pattern requires the final results line to be
        // the very last line.
        assertTrue(seen, seen.matches("(?s).*\nresults \\[\\[\\d+ chunks: \\d+ bytes]]\n"));
        List<Map<String, String>> requests = server.requests();
        assertEquals("0", requests.get(0).get("sequence_no"));
        assertNotNull(requests.get(0).get("S-COOKIE"));
        assertEquals("0", requests.get(0).get("f")); // the active network: mobile
    }

    @Test
    public void onWifiTheResultsAlsoSendABigErrorLogThatIsDeletedOnceTaken() throws Exception {
        // Makes a connected Wi-Fi network the active one before the engine is built.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CoreControl control = engine(true);
        File log = new File(CommonUtils.sNetworkAudioErrFilePath);
        // Writes the same error entry repeatedly until the log reaches 10 * 1024 = 10240 bytes.
        while (CommonUtils.getFileSize(log.getPath()) < 10 * 1024) {
            CommonUtils.writeErrorLog(log.getPath(), 13, "imei", "0", 1, new java.io.IOException("earlier failure"));
        }
        String seen = recognize(control);
        assertTrue(seen, seen.contains("part [[chunk 1: 3000 bytes]]") && seen.contains("\nresults [["));
        // Waits up to 50 × 100 ms, about five seconds, for the log file to be removed.
        for (int i = 0; i < 50 && log.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse("the error log was kept", log.exists());
        boolean sent = false;
        for (Map<String, String> request : server.requests()) {
            sent |= "na_err".equals(request.get("cmd"));
            // getOrDefault lets requests that lack net_type or f pass; only those that carry the
            // field must show Wi-Fi and 1.
            assertEquals("wifi", request.getOrDefault("net_type", "wifi"));
            assertEquals("1", request.getOrDefault("f", "1"));
        }
        assertTrue(sent);
    }

    @Test
    public void anUnreachableServerIsAConnectionErrorAndIsLogged() throws Exception {
        // The server is stopped before the engine starts, so its upload cannot connect.
        server.stop();
        Microphone.feed(Microphone.speech(0.5, 2.5));
        engine(true).startListening();
        String event;
        // The empty body only drains lines; afterwards event holds the first error line, or null
        // if 20 seconds pass with no event.
        while ((event = events.poll(20, TimeUnit.SECONDS)) != null && !event.startsWith("error")) {
        }
        assertEquals("error " + CoreControl.ERROR_NETWORK_CONN, event);
        String log = "";
        for (int i = 0; i < 50 && !log.contains("error=14"); i++) { // written after the error is sent
            Thread.sleep(100);
            // The log is re-read on every try, because "error=14" may not be written yet; the
            // empty start value makes the first pass read it.
            log = new String(Files.readAllBytes(Paths.get(CommonUtils.sNetworkAudioErrFilePath)), "UTF-8");
        }
        assertTrue(log, log.contains("error=14") && log.contains("ConnectException"));
    }

    /**
     * Records the end, error, results, part and quit callbacks as lines; end carries the audio
     * length, 0 for null audio. The other callbacks are ignored.
     */
    private class Recorder implements OutsideCallListener {
        @Override public void onEndOfSpeech(String path) { }
        @Override public void onEndOfSpeech(byte[] audio) { events.add("end " + (audio == null ? 0 : audio.length)); }
        @Override public void onError(int error) { events.add("error " + error); }
        @Override public void onReadyForSpeech(Bundle params) { }
        @Override public void onBeginningOfSpeech() { }
        @Override public void onResults(List<List<String>> results) { events.add("results " + results); }
        @Override public void onPartResults(List<List<String>> results) { events.add("part " + results); }
        @Override public void onQuitQuietly(int code) { events.add("quit " + code); }
        @Override public void onRmsChanged(float rms) { }
        @Override public void onBufferReceived(short[] buffer) { }
        @Override public void onClientClick(int i) { }
        @Override public void onClientChoose(int i, int j) { }
        @Override public void onClientUpdate(int i, int j) { }
    }
}
