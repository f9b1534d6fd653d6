package com.tortatix.activity.image;

import android.content.Context;
import android.content.Intent;

import com.tortatix.activity.models.JsRequest;
import com.tortatix.jsbridge.JsCallback;

/**
 * The page's image calls (pick, upload) and the screen results they wait for.
 */
abstract class BaseImageHandler {
    /**
     * Every result the ResultFragment receives comes here, whatever its requestCode.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void handleUpload(Context context, JsRequest request, JsCallback callback);

    public abstract void handlePick(Context context, JsRequest request, JsCallback callback);

    public abstract void close();

    public abstract void release();
}
