/*
 * Uploads a local error log file by HTTP POST and deletes it after the server answers 200. run
 * checks that the file exists and is at least 10 KB, then gets a connected request from
 * openUploadConnection and streams at most the first 20 KB as the body. The session supplies the
 * encrypted device info sent in a request header. I/O errors are printed and swallowed, and the
 * file stays on disk.
 */
package com.evrovan.speech.utils;

import com.evrovan.speech.framework.RecognitionSession;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//input stream to output stream first, then close output stream and get http return code from
//connection, if the resp code is 200, then remove file localway
public class ErrorLogUploader implements Runnable {
    private String filePath;
    private RecognitionSession session;
    /**
     * Only stores the path and session; nothing is opened until run.
     */
    public ErrorLogUploader(String filePath,RecognitionSession session){
        this.filePath=filePath;
        this.session=session;
    }

    private HttpURLConnection openUploadConnection(URL uploadUrl) throws IOException {
        HttpURLConnection openConnection = (HttpURLConnection) uploadUrl.openConnection();
        //setup request params
        openConnection.setDoOutput(true);
        openConnection.setDoInput(true);
        openConnection.setRequestMethod("POST");
        openConnection.setConnectTimeout(20 * 1000);
        openConnection.setReadTimeout(20 * 1000);
        openConnection.setUseCaches(false);
        openConnection.setInstanceFollowRedirects(false);
        openConnection.addRequestProperty("Accept-Charset", "GBK");

        //attach the encrypted device info as cookie
        session.encryptDeviceInfo();
        openConnection.addRequestProperty("S-COOKIE",session.getEncryptedText());

        openConnection.connect();
        return openConnection;
    }
    @Override
    public void run() {
        try {
            File errFile=new File(filePath);
            if(!errFile.exists()){
                return;
            }
            // A 9000-byte file returns here, since anything below 10240 bytes is neither sent nor
            // deleted.
            if(errFile.length()<10*1024){
                return;
            }
            BufferedInputStream in=
                    new BufferedInputStream(new FileInputStream(filePath));
            HttpURLConnection urlConnection=openUploadConnection(new URL(CommonUtils.serverUrl("errors.example") + "cmd=na_err"));
            DataOutputStream out =new DataOutputStream(urlConnection.getOutputStream());
            int readBytes=0;
            int totalBytes=0;
            final int BUFFER_SIZE=1024;
            int maxBytes=BUFFER_SIZE*20;
            byte[] buffer=new byte[BUFFER_SIZE];
            while ((readBytes=in.read(buffer))!=-1){
                totalBytes+=readBytes;
                // The check comes before the write, so with full 1024-byte reads 20 chunks (20480
                // bytes) go out and the 21st ends the loop.
                if (totalBytes>maxBytes){
                    break;
                }
                out.write(buffer, 0, readBytes);
            }
            out.flush();
            out.close();
            // Closing the stream ends the body; getResponseCode then blocks for the status,
            // bounded by the 20-second read timeout.
            int responseCode=urlConnection.getResponseCode();
            urlConnection.disconnect();
            // Redirects are not followed, so a 3xx counts as failure here and the file is kept.
            if(responseCode!=200){
                in.close();
                return;
            }
            // Deletion follows a 200 even when only the first 20 KB of a larger file was sent.
            FileOperator.deleteFile(filePath);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
