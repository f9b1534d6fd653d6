package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_base.net.observer.DataObserver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * One request to the SDK's server: execute() sends it once, cancelTask() drops its answer. The
 * answer comes on the main thread; the screen's tag lets its destruction drop it too.
 */
abstract class ServerTask<T> extends DataObserver<T> {
    protected final Context context;
    private Disposable disposable;

    ServerTask(Context context) {
        this.context = context;
    }

    /** The request, or null when there is no logged-in account to send it for. */
    protected abstract Observable<BaseResult<T>> request();

    public void execute() {
        Observable<BaseResult<T>> observable = request();
        // No account means no request: the failure goes to onError with code -1, so a listener
        // hears it like any server error.
        if (observable == null) {
            onError(-1, "not logged in");
        } else {
            observable.subscribe(this);
        }
    }

    public void cancelTask() {
        // Null until the subscription starts, so cancelling before execute() or after a null
        // request does nothing.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Kept so cancelTask() can end this subscription later.
        disposable = d;
        super.onSubscribe(d);
    }

    @Override
    protected String getTag() {
        return context.toString();
    }
}
