/*
 * Runnable that sends one chunk of recorded voice to the speech server as an HTTP POST. run builds
 * a query string from the constructor's fields and appends it to the server base URL. It writes
 * the literal prefix voice_content= followed by the raw voice bytes as the body, then reads the
 * response code. Any exception is swallowed, so the caller gets no signal of success or error.
 */
package com.evrovan.speech.audio;

import com.evrovan.speech.utils.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTask implements Runnable {
    private String imei;
    private String startTime;
    private int sequenceNo;
    private int voiceLength;
    private byte[] voiceData;
    private int apiVersion;

    public UploadTask(String imei, String startTime, int sequenceNo, int voiceLen, byte[] voiceData, int apiVersion) {
        this.imei = imei;
        this.startTime = startTime;
        this.sequenceNo = sequenceNo;
        this.voiceLength = voiceLen;
        this.voiceData = voiceData;
        this.apiVersion = apiVersion;
    }

    @Override
    public void run() {
        try {
            String urlBase = "imei_no=" + imei + "&type_no=16416&area=0&base_no=&start_time=" + startTime
                    + "&sequence_no=" + sequenceNo + "&voice_length=" + voiceLength
                    + "&result_amount=5&cancel=0&v=1999&net_type=wifi&f=1" + "&api_version=" + apiVersion;

            // A negative sequence number adds stop_flag=1 to the query.
            if (sequenceNo < 0) {
                urlBase = urlBase + "&stop_flag=1";
            }
            String url = CommonUtils.serverUrl("voice.example") + urlBase;
            HttpURLConnection conn = openConnection(new URL(url));
            DataOutputStream dout = new DataOutputStream(conn.getOutputStream());
            dout.writeBytes("voice_content=");
            // A null payload still sends the voice_content= prefix, as an empty field.
            if (voiceData != null) {
                dout.write(voiceData);
            }
            dout.flush();
            dout.close();
            // The response code is read and discarded; no response body is read.
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            // no-op
        }
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        // Connecting and reading each time out after 8 seconds, redirects are not followed, and
        // the connection is already open when it is returned.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(false);
        conn.addRequestProperty("Accept-Charset", "GBK");
        conn.connect();
        return conn;
    }
}
