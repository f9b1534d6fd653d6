/*
 * Groups RxJava subscriptions under a caller-chosen tag so they can be cancelled together: add
 * puts each disposable into a CompositeDisposable kept per tag, and dispose(tag) cancels that
 * group and forgets the tag. One lazily created instance is shared.
 */
package com.tortatix.easdk_base.net;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class RxDisposableManager {
    private static volatile RxDisposableManager instance;
    private HashMap<Object, CompositeDisposable> disposables = new HashMap<>();

    private RxDisposableManager() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static RxDisposableManager getInstance() {
        if (instance == null) {
            synchronized (RxDisposableManager.class) {
                if (instance == null) {
                    instance = new RxDisposableManager();
                }
            }
        }
        return instance;
    }

    public void dispose(Object tag) {
        if (tag != null) {
            if (disposables != null && !disposables.isEmpty()) {
                CompositeDisposable compositeDisposable = disposables.get(tag);
                if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
                    // Disposing the composite cancels every disposable added under the tag;
                    // removing the entry lets a later add with the same tag start a new composite
                    // rather than reuse a disposed one, which would dispose each new addition at
                    // once.
                    compositeDisposable.dispose();
                    disposables.remove(tag);
                }
            }
        }
    }


    public void add(final Object key, final Disposable disposable) {
        // A null key leaves the disposable untracked, so only its own dispose can cancel it.
        if (key == null)
            return;
        CompositeDisposable value = disposables.get(key);
        if (value == null) {
            value = new CompositeDisposable();
            value.add(disposable);
            disposables.put(key, value);
        } else {
            value.add(disposable);
        }

    }
}
