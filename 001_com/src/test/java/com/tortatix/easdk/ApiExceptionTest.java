/*
 * Feeds handleException one throwable of each kind and checks the code and message of the
 * ApiException it returns. Timeouts and refused connections share 1001, an unknown host gives
 * 1008, disconnection 1007 and JSON parsing 1005. IllegalStateException gives 1006, any other
 * exception 1000, and both keep their own message.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParseException;
import com.tortatix.easdk_base.net.exception.ApiException;
import com.tortatix.easdk_base.net.exception.NetworkDisconnectedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** ApiException's mapping of failures to codes. */
@RunWith(RobolectricTestRunner.class)
public class ApiExceptionTest {
    private static void check(int code, String message, Throwable t) {
        ApiException e = ApiException.handleException(t);
        assertEquals(code, e.getCode());
        assertEquals(message, e.getMessage());
    }

    @Test
    public void mapping() {
        check(1001, "SocketTimeoutException（InterruptedIOException）", new SocketTimeoutException());
        check(1001, "ConnectException", new ConnectException());
        check(1008, "UnknownHostException", new UnknownHostException());
        check(1007, "networkDisconnected", new NetworkDisconnectedException("off"));
        check(1005, "JsonException", new JsonParseException("bad"));
        check(1006, "state", new IllegalStateException("state"));
        check(1000, "other", new RuntimeException("other"));
        // An error Response with status 404 and an empty text body. The mapped code is the HTTP
        // status, and the message is HttpException's own, built from that response.
        Response<Object> notFound = Response.error(404, ResponseBody.create(MediaType.get("text/plain"), ""));
        check(404, "HTTP 404 Response.error()", new HttpException(notFound));
    }
}
