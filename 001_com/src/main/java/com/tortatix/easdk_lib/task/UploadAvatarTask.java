/*
 * Reads every given file into Base64 text, sends the texts as form fields with the session's login
 * id and token, and hands the raw server result to the listener. A missing session and an
 * unreadable file both make request() return null, which execute() turns into onError, so either
 * case ends in listener.onFailed with nothing sent.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;
import android.util.Base64;

import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.ApiService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Uploads image files (each under its form key) for the logged-in account; the answer holds the
 * image's id. A file that can't be read fails the upload.
 */
public class UploadAvatarTask extends ServerTask<UpLoadAvatarBean> {
    private final HashMap<String, File> files;
    private final Listener listener;

    public UploadAvatarTask(Context context, HashMap<String, File> files, Listener listener) {
        super(context);
        this.files = files;
        this.listener = listener;
    }

    @Override
    protected Observable<BaseResult<UpLoadAvatarBean>> request() {
        CommonLoginBean account = SdkCore.getInstance().getLoginBean();
        if (account == null) {
            return null;
        }
        // Field keys are the map's keys unchanged; an empty map sends the request with no image
        // fields.
        Map<String, String> fields = new HashMap<>();
        try {
            for (Map.Entry<String, File> file : files.entrySet()) {
                // NO_WRAP keeps each encoding on one line; a 3-byte file becomes 4 characters, a
                // 4-byte one 8 with padding.
                fields.put(file.getKey(), Base64.encodeToString(Files.readAllBytes(file.getValue().toPath()), Base64.NO_WRAP));
            }
        } catch (IOException e) {
            return null;
        }
        return ApiService.uploadAvatar(context, account.getLoginId(), account.getToken(), fields);
    }

    /** The listener gets the whole answer. */
    @Override
    public void onNext(BaseResult<UpLoadAvatarBean> result) {
        // Code 0 counts as success; any other code reaches onFailed without the server's message.
        if (result.getCode() == 0) {
            listener.onSuccess(result);
        } else {
            listener.onFailed();
        }
    }

    @Override
    protected void onSuccess(UpLoadAvatarBean bean) {
    }

    @Override
    protected void onError(int code, String msg) {
        listener.onFailed();
    }

    public interface Listener {
        void onSuccess(BaseResult<UpLoadAvatarBean> response);

        void onFailed();
    }
}
