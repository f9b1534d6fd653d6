package com.tortatix.activity.net;

/** The outcome of an HttpRequest, on the main thread. */
public interface RequestCallback<T> {
    /**
     * Exactly one of these two is called per send; the body may be empty.
     */
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
