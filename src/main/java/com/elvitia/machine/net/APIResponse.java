/*
 * Adapts an RxJava observer to two callbacks. A ResponModel whose code is 0 hands its data to
 * success. Any other code hands its message to failure, and so does a stream error.
 */
package com.elvitia.machine.net;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class APIResponse<D> implements Observer<ResponModel<D>> {
    protected Context mContext;
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponModel<D> t) {
        switch (t.getCode()){
            case 0:
                success(t.getData());
                break;
            default:
                failure(t.getMessage());
        }

    }

    @Override
    public void onError(Throwable e) {
        // Transport errors and server-side errors both end in failure, so the subclass cannot tell
        // them apart.
        failure(e.getMessage());
    }

    @Override
    public void onComplete() {

    }
    public abstract void success(D data);
    public abstract void failure(String msg);
}
