/*
 * Turns any error from a network call into one exception with a numeric code and a short message,
 * so observers can report failures the same way. handleException picks the code by the throwable's
 * type, logs code and message, and returns the wrapper, keeping the original throwable as its
 * cause.
 */
package com.tortatix.easdk_base.net.exception;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializer;
import com.tortatix.easdk_base.utils.Logger;

import java.io.NotSerializableException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

public class ApiException extends Exception {
    private final int code;
    /**
     * Shadows Throwable's detail message; getMessage returns this field, which is null when the
     * wrapped throwable had no message.
     */
    private String message;

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.message = throwable.getMessage();
    }

    /**
     * Branches are tested in order and the first matching type wins: for example, a retrofit
     * HttpException for status 404 yields code 404 with that exception's own message, while a
     * plain IOException matches nothing and falls through to 1000.
     */
    public static ApiException handleException(Throwable throwable) {
        ApiException exception;

        // Socket-timeout, connect and connect-timeout failures all share code 1001 and differ only
        // in the message.
        if (throwable instanceof SocketTimeoutException) {
            exception = new ApiException(throwable, 1001);
            exception.message = "SocketTimeoutException（InterruptedIOException）";

        } else if ((throwable instanceof ConnectException)) {
            exception = new ApiException(throwable, 1001);
            exception.message = "ConnectException";

        } else if ((throwable instanceof ConnectTimeoutException)) {
            exception = new ApiException(throwable, 1001);
            exception.message = "ConnectTimeoutException";

        } else if (throwable instanceof UnknownHostException) {
            exception = new ApiException(throwable, 1008);
            exception.message = "UnknownHostException";

        } else if (throwable instanceof SSLException) {
            exception = new ApiException(throwable, 1003);
            exception.message = "SSLException";

        } else if (throwable instanceof NetworkDisconnectedException) {
            exception = new ApiException(throwable, 1007);
            exception.message = "networkDisconnected";

        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            exception = new ApiException(httpException, httpException.code());
            exception.message = httpException.getMessage();

        } else if (throwable instanceof NullPointerException) {
            exception = new ApiException(throwable, 1002);
            exception.message = "NullPointerException";

        } else if (throwable instanceof ClassCastException) {
            exception = new ApiException(throwable, 1004);
            exception.message = "ClassCastException";

        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof JsonSerializer
                || throwable instanceof NotSerializableException
                || throwable instanceof ParseException) {
            // Gson's JsonSyntaxException extends JsonParseException, so malformed response bodies
            // land here with code 1005.
            exception = new ApiException(throwable, 1005);
            exception.message = "JsonException";
        } else if (throwable instanceof IllegalStateException) {
            exception = new ApiException(throwable, 1006);
            exception.message = throwable.getMessage();
        } else {
            // The message stays whatever the constructor copied from throwable.getMessage().
            exception = new ApiException(throwable, 1000);
        }
        Logger.logError("---ApiException---" + "  code: " + exception.code + " message: " + exception.message);
        return exception;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
