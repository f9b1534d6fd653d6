/*
 * Declares share calls for Line (image or message), Ins (dynamic or snapshot image) and Fb (image
 * or link); only the Fb calls take a callback that reports the share outcome.
 */
package com.tortatix.easdk_lib.ea.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import com.tortatix.easdk_lib.IEASdkAPICallback;

public interface ShareHandler {

    void shareLineImage(Context context, Bitmap bitmap);

    void shareLineMessage(Context context, String message);

    void shareInsDynamic(Context context, Bitmap bitmap);

    void shareInsSnapshot(Context context, Bitmap bitmap);

    void shareFbImage(Context context, Bitmap bitmap, IEASdkAPICallback.ISdkFbShareCallback callback);

    void shareFbLink(Context context, String url, IEASdkAPICallback.ISdkFbShareCallback callback);

}
