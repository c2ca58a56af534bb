package com.ixlalor.mobile.android.sharebox.model;

/**
 * Receives a value computed elsewhere, often later or on another thread.
 */
public interface ValueCallback<T> {

    void onCallBack(T value);
}
