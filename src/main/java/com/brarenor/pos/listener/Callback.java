/*
 * Reports an asynchronous outcome: either a typed result, or the Parcelable request together with
 * its exception.
 */
package com.brarenor.pos.listener;

import android.os.Parcelable;

public interface Callback<T> {

    void onResult(T result);
    void onError(Parcelable request,Exception e);

}
