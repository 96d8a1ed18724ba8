/*
 * Extends Callback with integer percentage progress updates.
 */
package com.brarenor.pos.listener;

public interface ProgressCallback<T> extends Callback<T>{
    void onProgressUpdate(int percent);
}
