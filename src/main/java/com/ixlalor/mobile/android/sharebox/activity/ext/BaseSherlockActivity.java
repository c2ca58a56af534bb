/*
 * Base activity that tracks whether the device is online and refreshes the options menu when that
 * changes, while logging creation, finishing and activity starts. onCreate records the starting
 * state and builds a connectivity receiver. onStart compares the state again and registers the
 * receiver, and onStop unregisters it, so broadcasts are only handled while the activity is
 * started. Unlike BaseShareboxActivity, it forwards nothing to fragments and has no authentication
 * check or executor.
 */
package com.ixlalor.mobile.android.sharebox.activity.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;

public abstract class BaseSherlockActivity extends AppCompatActivity {

    /**
     * Indicate if we are online or not
     */
    private boolean online;

    /**
     * Registered in onStart and unregistered in onStop; the two must stay paired, or
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private BroadcastReceiver connectivityChangeBroadcastReceiver;

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(final int id) {
        return (T) super.findViewById(id);
    }

    @Override
    public void finish() {
        ShareBoxLogger.d(this, "BaseSherlockActivity.finish " + this);
        super.finish();
    }

    protected ShareBoxApplication getShareBoxApplication() {
        return (ShareBoxApplication) getApplication();
    }

    /**
     * Subclasses override this to react; the base only invalidates the menu so that
     * onPrepareOptionsMenu runs again.
     */
    protected void onConnectivityChange() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ShareBoxLogger.d(this, "BaseSherlockActivity.onCreate " + this);
        super.onCreate(savedInstanceState);
        // Baseline for later comparisons; no change is reported at creation.
        online = ContextExtensionKt.isOnline(this);
        connectivityChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // We monitor only the connectivity
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean isOnline = ContextExtensionKt.isOnline(BaseSherlockActivity.this);
                    ShareBoxLogger.d(this, "connectivity change " + isOnline);
                    // Send only if the connectivity state has changed
                    if (isOnline != online) {
                        online = isOnline;
                        onConnectivityChange();
                    }
                }
            }

        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dynamically check and notify a data change
        final boolean isOnline = ContextExtensionKt.isOnline(this);
        // Catches a change that happened while stopped, when no receiver was registered.
        if (isOnline != online) {
            online = isOnline;
            onConnectivityChange();
        }
        // Monitor connectivity changes
        registerReceiver(connectivityChangeBroadcastReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop monitoring connectivity changes
        unregisterReceiver(connectivityChangeBroadcastReceiver);
    }

    @Override
    public void startActivity(Intent intent) {
        ShareBoxLogger.d(this, "BaseSherlockActivity.startActivity from " + this + " " + intent);
        super.startActivity(intent);
    }
}
