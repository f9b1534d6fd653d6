package com.tortatix.easdk_base.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_base.utils.Logger;

/**
 * A server request off the main thread: doInBackground makes the net layer's synchronous call
 * (PayRequest) and returns its BaseResult; on the main thread a result with code 0 goes to
 * onSuccess, another code to onFail, and no result (the server not reached) to onError.
 */
public abstract class BaseRequestTask extends AsyncTask<Object, Void, Object> {
    protected final Context context;

    public BaseRequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Anything but a BaseResult, null included, counts as the server not reached.
        // doInBackground must return the result itself.
        if (!(result instanceof BaseResult)) {
            onError();
        } else if (((BaseResult<?>) result).getCode() == 0) {
            onSuccess((BaseResult) result);
        } else {
            onFail((BaseResult) result);
        }
    }

    protected void onSuccess(BaseResult result) {
        Logger.debug("request done: " + result);
    }

    protected void onFail(BaseResult result) {
        Logger.warn("request refused: " + result);
    }

    protected void onError() {
        Logger.warn("request failed: no answer from the server");
    }
}
