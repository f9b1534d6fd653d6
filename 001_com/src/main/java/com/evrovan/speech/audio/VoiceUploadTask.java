/*
 * Uploads one recorded voice segment per instance as an HTTP POST and feeds the reply into the
 * session's per-segment parsers. run() builds a query from the fields and session state, sends
 * "voice_content=" plus the raw bytes, and retries some failures before posting an error code. A
 * negative sequenceNo sets the segment count to its absolute value. Replies can finish in any
 * order, so a class-wide lock and the session's next-segment counter release parsed results in
 * segment order. Earlier segments go out as message 9 and the last one as message 6.
 */
package com.evrovan.speech.audio;

import android.os.Handler;
import android.os.Message;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.framework.RecognitionSession;
import com.evrovan.speech.utils.CommonUtils;
import com.evrovan.speech.utils.ErrorLogUploader;
import com.evrovan.speech.utils.ResultParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

public class VoiceUploadTask implements Runnable {

    private Handler handler;
    private RecognitionSession session;
    private String imei;
    private String typeNo;
    private String area;
    private String baseNo;
    private String startTime;
    private String resultAmount;
    private int sequenceNo;
    private String cancel;
    private int voiceLength;
    private byte[] voiceContent ;
    private boolean isLast;
    /**
     * Taken from session.getTimeout(); used as the read timeout for non-final segments and as the
     * wait before sending when delayMode is 1.
     */
    private int timeout;
    /**
     * When it is 1, run() sleeps for timeout first and sends only if the session state code is
     * still 0 by then.
     */
    private int delayMode = 0;
    
    
    public VoiceUploadTask() {
        
    }
    
    public VoiceUploadTask(String imei, String typeNo, String area, String baseNo, String startTime,
            int sequenceNo, int voiceLength, String resultAmount, String cancel, byte[] voiceContent, boolean isLast, RecognitionSession session, int delayMode) {
        this.session = session;
        handler = session.getMainHandler();
        timeout = session.getTimeout();        
        this.imei = imei;
        this.typeNo = typeNo;
        this.area = area;
        this.baseNo = baseNo;
        this.startTime = startTime;
        this.sequenceNo = sequenceNo;
        this.voiceLength = voiceLength;
        this.resultAmount = resultAmount;
        this.cancel = cancel;
        this.voiceContent = voiceContent;
        this.isLast = isLast;
        this.delayMode = delayMode;
    }
    
    /**
     * Reads the whole stream into one string, 2600 chars at a time, decoding with the given
     * charset, then closes the reader.
     */
    private String readStream(InputStream is, String charset) throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStreamReader streamReader = new InputStreamReader(is, charset);
        int length = 0;
        final int BUFFER_SIZE = 2600; 
        char[] buffer = new char [BUFFER_SIZE];
        while ((length = streamReader.read(buffer)) != -1) {
            builder.append(buffer, 0, length);
        }
        streamReader.close();
        return builder.toString();
    }
    
    //设置连接属性 ，打开连接
    private HttpURLConnection openConnection(URL url, int sequenceNo) throws IOException {
        // Negative sequence numbers get a fixed 20000 ms read timeout and others get the session
        // timeout; the connect timeout is 20000 ms either way. Redirects are not followed, and the
        // S-COOKIE header carries session.getEncryptedText() after encryptDeviceInfo() has been
        // called.
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        //设置发送数据
        connection.setDoOutput(true);
        connection.setDoInput(true);
        //设置模式
        connection.setRequestMethod("POST");        
        int connectTimeout = 20000;
        int readTimeout = 20000;
        connection.setConnectTimeout(connectTimeout);
        if (sequenceNo < 0) {
            readTimeout = 20000;
            connection.setReadTimeout(readTimeout);
        } else {
            connection.setReadTimeout(timeout);
        }
        //设置不用缓存
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        //设置GBK编码
        connection.addRequestProperty("Accept-Charset", "GBK");
        session.encryptDeviceInfo();
        connection.addRequestProperty("S-COOKIE", session.getEncryptedText());            
        connection.connect();
        return connection;
    }
    
    /**
     * Starts a background log upload only on wifi and only once the file reaches 10 * 1024 = 10240
     * bytes.
     */
    private void uploadErrorLogIfWifi() {
        String networkType = session.getNetworkType();
        long fileSize = CommonUtils.getFileSize(CommonUtils.sNetworkAudioErrFilePath);
        if (networkType.equals("wifi") && 
            (fileSize >= 10 * 1024) ) {
            ErrorLogUploader uploader = new ErrorLogUploader(
                    CommonUtils.sNetworkAudioErrFilePath, session);
            new Thread(uploader).start();
        }
    }
    
    /**
     * sendErrorCode, sendResult and sendStatus share the same guards: nothing is posted without a
     * handler or once the session stops running.
     */
    private void sendErrorCode(int code) {
        if (handler == null) {
            return;
        }
        if (session == null || !session.isRunning()) {
            return;
        }    
        Message errorMessage = handler.obtainMessage(7);
        errorMessage.arg1 = code;
        errorMessage.sendToTarget();        
    }
    
    private void sendResult(List<List<String>> results, int what) {
        if (handler == null) {
            return;
        }
        if (session == null || !session.isRunning()) {
            return;
        }            
        Message resultMessage = handler.obtainMessage(what);
        resultMessage.obj = results;
        resultMessage.sendToTarget();        
    }

    private void sendStatus(int status) {
        if (handler == null) {
            return;
        }
        if (session == null || !session.isRunning()) {
            return;
        }            
        Message statusMessage = handler.obtainMessage(10);
        statusMessage.arg1 = status;
        statusMessage.sendToTarget();        
    }
    
    
    @Override
    public void run() {
        // Only the first negative sequence number sets the count; for example -4 sets it to 4 if
        // it is still 0.
        if (sequenceNo < 0 && session.getSegmentCount() == 0) {
            session.setSegmentCount(Math.abs(sequenceNo));
        }
        session.reportSequenceNo(sequenceNo);
        
        // The sequence number is reported to the session even when a negative length ends the task
        // without sending.
        if (voiceLength < 0) {
            return;
        }
        if (delayMode == 1) {
            int stateCode;
            try {
                Thread.sleep(timeout);
                stateCode = session.getStateCode();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            if (stateCode != 0) {
                return;
            }
        }
        
        int responseCode;
        
        // Non-200 replies and socket timeouts share retryCount, so together they get three
        // retries. Other IOExceptions get two more attempts through errorCount.
        int retryCount = 0;
        int errorCount = 0;
        

        while (true) {
           try { 
                // The query is rebuilt on each attempt, so session values such as network type are
                // read again every time.
                String operationInfo = "imei_no=" + imei + "&type_no=" + typeNo
                        + "&area=" + area + "&base_no=" + baseNo
                        + "&start_time=" + startTime + "&sequence_no="
                        + sequenceNo + "&voice_length=" + voiceLength
                        + "&result_amount=" + resultAmount + "&cancel=" + cancel
                        + "&v=" + session.getPort()
                        + "&net_type=" + session.getNetworkType()
                        + "&f=" + session.getActiveNetworkType() 
                        + "&package_name=" + session.getPackageName() 
                        + "&input_type=0" 
                        + "&action_type=0";
                        
                if (sequenceNo < 0) {
                    operationInfo += "&stop_flag=" + session.getStopFlag();
                } 
                               
                String urlString = CommonUtils.serverUrl("speech.example") + operationInfo;
                URL url = new URL(urlString);
                HttpURLConnection connection = openConnection(url, sequenceNo);
                
                DataOutputStream dataOuputStream = 
                        new DataOutputStream(connection.getOutputStream());
                // The body is the literal "voice_content=" followed by the raw bytes; with null
                // content only the prefix is sent.
                dataOuputStream.writeBytes("voice_content=");
                
                if (voiceContent != null) {
                    dataOuputStream.write(voiceContent);
                }
                dataOuputStream.flush();
                dataOuputStream.close();
                
                responseCode = connection.getResponseCode();
                // Only a negative-sequence upload stores its HTTP status in the session, which
                // delayMode-1 tasks read after their wait.
                if (sequenceNo < 0) {
                    session.setStateCode(responseCode);
                }
                if(responseCode == HttpURLConnection.HTTP_OK) {
                     // For an isLast upload the 200 reply body is not read; unless sequenceNo is
                     // 0, it turns off retry-on-timeout and posts ERROR_SPEECH_TIMEOUT.
                     if (isLast) {
                         if (sequenceNo != 0) {
                             session.setRetryOnTimeout(false);
                             sendErrorCode(CoreControl.ERROR_SPEECH_TIMEOUT);
                         }
                         connection.disconnect();
                         return;
                     }
                     InputStream is = connection.getInputStream();
                     String responseText = readStream(is, "GBK");
                     is.close();
                     connection.disconnect();
                     ResultParser[] parsers = session.getSegments();
                     // Segment N maps to parsers[N - 1]. sequenceNo 0 has no slot, so its reply is
                     // read and dropped. Only a parser still at status -65 is filled; any other
                     // status drops this reply.
                     int currentIndex = Math.abs(sequenceNo) - 1;                     
                     if (sequenceNo == 0) {
                         return;
                     } else if (sequenceNo != 0 && parsers[currentIndex].getStatus() != -65) {
                         return;
                     }
                     parsers[currentIndex].parse(responseText);
                     // A negative status after parsing reports ERROR_SERVER and delivers nothing.
                     if(parsers[currentIndex].getStatus() < 0) {
                         sendErrorCode(CoreControl.ERROR_SERVER);
                     } else {
                        // The lock makes delivery one at a time across all upload tasks. A segment
                        // that is not the next expected one returns here, leaving its parsed
                        // result for the task that delivers the earlier segment.
                        synchronized (VoiceUploadTask.class) {
                            if (currentIndex + 1 != session.getNextSegment()) {
                                return;
                            }
                            // Walks forward through consecutive parsed segments. Say segment 2 is
                            // parsed first: it returns because the next expected segment is 1.
                            // When segment 1 later arrives, it delivers index 0, sets next to 2,
                            // sees that parsers[1] is no longer -65, and delivers it too.
                            do {
                                int segmentCount = session.getSegmentCount();
                                boolean partResultsSent = session.isPartResultsSent();
                                // segmentCount - 1 is the last index; the decrement changes only
                                // the local copy. The last segment ends the walk: status above 1
                                // with a positive amount sends message 6 and may upload the log;
                                // otherwise status 7 goes out if partial results were sent before,
                                // else ERROR_NO_MATCH.
                                if ((segmentCount > 0) && (currentIndex == --segmentCount)) {
                                    if (parsers[currentIndex].getStatus() > 1 
                                            && parsers[currentIndex].getAmount() > 0) {
                                        List<List<String>> results = 
                                            parsers[currentIndex].getResults();
                                        sendResult(results, 6);
                                        uploadErrorLogIfWifi();
                                    } else if (partResultsSent) {
                                        sendStatus(7);                                    
                                    } else {
                                        sendErrorCode(CoreControl.ERROR_NO_MATCH);
                                    }
                                    break;
                                }
                                // Earlier segments post usable results as message 9 and record in
                                // the session that partial results were sent; segments without
                                // results are passed over silently.
                                if (parsers[currentIndex].getStatus() > 1 
                                        && 
                                    parsers[currentIndex].getAmount() > 0) {
                                    if (!session.isPartResultsSent()) {
                                        session.setPartResultsSent(true);
                                    }
                                    List<List<String>> results = 
                                        parsers[currentIndex].getResults();
                                    sendResult(results, 9);
                                } 
                                currentIndex++;
                                session.setNextSegment(currentIndex+1);
                            } while (currentIndex < session.getMaxChunks() && 
                                     parsers[currentIndex].getStatus() != -65);
                        }                     
                     }
                     return;
                 } else if(retryCount < 3) {
                     retryCount++;
                     connection.disconnect();
                     continue;
                 } else {
                    // After the retries run out, only a non-last upload logs the status code and
                    // posts ERROR_NETWORK_STATUS_CODE.
                    if(!isLast) {
                        if (handler != null) {
                            if (session != null && session.isRunning()) {
                                Message errorMessage = handler.obtainMessage(7);
                                errorMessage.arg1 = CoreControl.ERROR_NETWORK_STATUS_CODE;
                                CommonUtils.writeErrorLog(
                                        CommonUtils.sNetworkAudioErrFilePath, errorMessage.arg1, imei, startTime, sequenceNo, "status code:" + responseCode + " and send again over 3times");
                                errorMessage.sendToTarget();
                            }
                        }
                    }
                    return;
                }                
            } catch (MalformedURLException e) {
                e.printStackTrace();
                sendErrorCode(CoreControl.ERROR_SERVER);
                return;
            } catch (SocketTimeoutException e) {
                // Timeouts draw on the same retryCount as non-200 replies.
                if (retryCount < 3) {
                    retryCount++;
                    continue;
                } else {
                    e.printStackTrace();
                    sendErrorCode(CoreControl.ERROR_NETWORK_TIMEOUT);
                    CommonUtils.writeErrorLog(
                            CommonUtils.sNetworkAudioErrFilePath, CoreControl.ERROR_NETWORK_TIMEOUT, imei, startTime, sequenceNo, e);
                    return;
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
                sendErrorCode(CoreControl.ERROR_NETWORK_PROTOCOL);
                CommonUtils.writeErrorLog(
                        CommonUtils.sNetworkAudioErrFilePath, CoreControl.ERROR_NETWORK_PROTOCOL, imei, startTime, sequenceNo, e);
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sendErrorCode(CoreControl.ERROR_SERVER);
                return;
            } catch (ConnectException e) {
                e.printStackTrace();
                sendErrorCode(CoreControl.ERROR_NETWORK_CONN);
                CommonUtils.writeErrorLog(
                        CommonUtils.sNetworkAudioErrFilePath, CoreControl.ERROR_NETWORK_CONN, imei, startTime, sequenceNo, e);
                return;
            } catch (IOException e) {
                // Other I/O errors get two more attempts, 500 ms apart; an interrupted pause is
                // logged and the retry still happens.
                if (errorCount < 2) {
                    errorCount++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                } else {
                    e.printStackTrace();
                    sendErrorCode(CoreControl.ERROR_NETWORK_IO);
                    CommonUtils.writeErrorLog(
                            CommonUtils.sNetworkAudioErrFilePath, CoreControl.ERROR_NETWORK_IO, imei, startTime, sequenceNo, e);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendErrorCode(CoreControl.ERROR_SERVER);
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                sendErrorCode(CoreControl.ERROR_SERVER);
                return;
            }            
        }
    }
    
}
