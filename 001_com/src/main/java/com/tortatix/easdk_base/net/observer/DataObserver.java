package com.tortatix.easdk_base.net.observer;

import com.tortatix.easdk_base.net.RxDisposableManager;
import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_base.net.exception.ApiException;
import com.tortatix.easdk_base.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Subclasses supply the success and error callbacks and the tag their subscription is tracked
 * under.
 */
public abstract class DataObserver<T> implements Observer<BaseResult<T>> {
    private static final String TAG = "---DataObserver---";

    protected DataObserver() {
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(int code, String msg);

    @Override
    public void onError(Throwable e) {
        Logger.logError(TAG + " error : " + e.getMessage());
        ApiException apiException = ApiException.handleException(e);
        // Always passes -1 as the code; the ApiException's own code is not passed on.
        onError(-1, apiException.getMessage());
    }

    @Override
    public void onSubscribe(final Disposable disposable) {
        // getTag is called on every subscribe; a null tag leaves the subscription untracked.
        RxDisposableManager.getInstance().add(getTag(), disposable);
    }


    /** A result with code 0 is a success and goes to onSuccess; any other code to onError. */
    @Override
    public void onNext(BaseResult<T> result) {
        if (result.getCode() == 0) {
            onSuccess(result.getResult());
        } else {
            onError(result.getCode(), result.getMessage());
        }
    }

    protected abstract void onSuccess(T t);

    protected abstract String getTag();
}
