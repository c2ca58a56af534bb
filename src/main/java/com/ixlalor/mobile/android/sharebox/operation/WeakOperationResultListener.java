package com.ixlalor.mobile.android.sharebox.operation;

import android.app.Activity;

/**
 * Adds only an Activity-bound type parameter A. All behaviour comes from
 * BaseOperationResultListener.
 */
public class WeakOperationResultListener<T, A extends Activity> extends BaseOperationResultListener<T> {

    // TODO put weak reference here

}
