/*
 * Adds a loading dialog to DataObserver for calls started from a screen. onSubscribe shows the
 * dialog when isShowLoading returns true, and onComplete or the Throwable onError dismisses it.
 * Subclasses override isShowLoading to opt in, and override the coded onError to react to server
 * errors, which does nothing by default.
 */
package com.tortatix.easdk_lib.net.callback.base;

import android.content.Context;

import com.tortatix.easdk_base.net.observer.DataObserver;
import com.tortatix.easdk_base.ui.view.LoadingDialog;

import io.reactivex.disposables.Disposable;

/**
 * A server call's observer bound to the screen that started it; shows a loading dialog while the
 * call runs when isShowLoading says so.
 */
public abstract class ServerCallback extends DataObserver<Object> {
    protected final Context callbackContext;
    private LoadingDialog loadingDialog;

    public ServerCallback(Context context) {
        callbackContext = context;
    }

    protected boolean isShowLoading() {
        return false;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        super.onSubscribe(disposable);
        if (isShowLoading()) {
            loadingDialog = new LoadingDialog(callbackContext);
            loadingDialog.show();
        }
    }

    @Override
    public void onComplete() {
        dismissLoading();
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        super.onError(e);
    }

    @Override
    protected void onError(int code, String msg) {
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Nulling the field means a second dismiss, such as onComplete after onError or the
        // reverse, does nothing.
        loadingDialog = null;
    }
}
