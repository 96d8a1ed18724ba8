/*
 * Adapts an RxJava Observer of CILResponse into two callbacks: each onNext value goes to
 * onSuccess, any onError throwable goes to onFail, and completion is ignored unless a subclass
 * overrides onCompleted.
 */
package com.brarenor.pos.sdk.management.observer;

import com.brarenor.pos.sdk.CILResponse;

import rx.Observer;

public abstract class MyObserver implements Observer<CILResponse> {
    public abstract void onSuccess(CILResponse response);

    public void onCompleted() {
    }

    public abstract void onFail(Throwable e);

    @Override
    public void onError(Throwable e) {
        onFail(e);
    }

    @Override
    public void onNext(CILResponse cilResponse) {
        onSuccess(cilResponse);
    }
}
