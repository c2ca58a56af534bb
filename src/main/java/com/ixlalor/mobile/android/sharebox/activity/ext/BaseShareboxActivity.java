/*
 * Base activity that keeps an online/offline flag, checks authentication on every resume, and
 * gives subclasses and their fragments a single background worker thread. onCreate fetches the
 * operation service, records the starting connectivity and builds a receiver. onStart compares
 * connectivity again and registers that receiver, and onStop unregisters it, so broadcasts are
 * handled only while the activity is started. A real change invalidates the options menu and
 * reaches every still-added BaseSherlockFragment in the weak fragment list. onResume sends an
 * unauthenticated user to the disconnected home screen; otherwise it installs an
 * authentication-failure callback, which onPause removes.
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
import androidx.fragment.app.Fragment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.usecase.CheckUserAuthenticatedUseCase;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseShareboxActivity extends AppCompatActivity {
    /**
     * Created in onCreate and shut down in onDestroy; as a single-thread executor it runs tasks
     * from runInBackground one at a time, in submission order.
     */
    private ExecutorService executorService;
    /**
     * Taken from the application in onCreate, so clearUserContextAndRedirectToLogin must not run
     * before onCreate.
     */
    private OperationService operationService;
    /**
     * Indicate if we are online or not
     */
    private boolean online;

    /**
     * Built in onCreate but registered only between onStart and onStop.
     */
    private BroadcastReceiver connectivityChangeBroadcastReceiver;

    /**
     * Weak references keep detached fragments from being held alive here; entries are never
     * removed, so cleared references stay in the list and are skipped when iterating.
     */
    protected List<WeakReference<Fragment>> fragments = new ArrayList<>();

    private void bindServices() {
        operationService = this.getShareBoxApplication().getOperationService();
    }

    private void redirectToLogin() {
        Intent i = new Intent(this, DisconnectedHomeActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so this activity is finished
        // and back navigation cannot return to it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    protected void clearUserContextAndRedirectToLogin() {
        // The user context is cleared before the login screen starts.
        operationService.selfBanAndClearUserContext();
        redirectToLogin();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(final int id) {
        // Unchecked cast to the type the caller assigns to; a mismatched type fails with
        // ClassCastException at the call site.
        return (T) super.findViewById(id);
    }

    protected ShareBoxApplication getShareBoxApplication() {
        return (ShareBoxApplication) getApplication();
    }

    protected boolean isOnline() {
        return online;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every attached fragment is recorded so connectivity changes can be forwarded to it.
        fragments.add(new WeakReference<>(fragment));
    }

    /**
     * Call everywhere needed, then in the fragment too
     */
    protected void onConnectivityChange(boolean isOnline) {
        // Rebuilds the options menu so items enabled by isOnline are updated.
        invalidateOptionsMenu();
        for (WeakReference<Fragment> ref : fragments) {
            final Fragment fragment = ref.get();
            // isAdded skips fragments that are detached but not yet garbage collected; only
            // BaseSherlockFragment subclasses get the callback.
            if (fragment != null && fragment.isAdded() && (fragment instanceof BaseSherlockFragment)) {
                ((BaseSherlockFragment) fragment).onConnectivityChange();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindServices();

        executorService = Executors.newSingleThreadExecutor();
        // Baseline state; later checks report a change only when the new value differs from it.
        online = ContextExtensionKt.isOnline(this);
        connectivityChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // We monitor only the connectivity
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean isOnline = ContextExtensionKt.isOnline(BaseShareboxActivity.this);
                    // Send only if the connectivity state has changed
                    if (isOnline != online) {
                        online = isOnline;
                        onConnectivityChange(isOnline);
                    }
                }
            }

        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShareBoxApplication app = getShareBoxApplication();
        app.notifyActivityPause();
        // With the callback cleared, an authentication failure while paused does not touch this
        // activity's views.
        app.getOperationService().setOnAuthenticationFailedCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareBoxApplication app = getShareBoxApplication();
        CheckUserAuthenticatedUseCase useCase = new CheckUserAuthenticatedUseCase(app);
        // A failed check clears the user context and opens the login screen; the return skips the
        // resume notification and the callback registration.
        if (!useCase.invoke()) {
            clearUserContextAndRedirectToLogin();
            return;
        }
        app.notifyActivityResume(this);
        // The failure may be reported off the main thread, so the view update is posted with
        // runOnUiThread.
        app.getOperationService().setOnAuthenticationFailedCallback(() -> runOnUiThread(this::updateViewOnDisconnection));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dynamically check and notify a data change
        final boolean isOnline = ContextExtensionKt.isOnline(this);
        // Connectivity may have changed while stopped and the receiver was unregistered, so it is
        // compared here before listening resumes.
        if (isOnline != online) {
            online = isOnline;
            onConnectivityChange(isOnline);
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
    protected void onDestroy() {
        // shutdown lets queued tasks finish but rejects new ones, so runInBackground after this
        // throws RejectedExecutionException.
        executorService.shutdown();
        super.onDestroy();
    }

    protected void runInBackground(final Runnable r) {
        executorService.execute(r);
    }

    protected void updateViewOnDisconnection() {
        // Shows a toast and then redirects; unlike clearUserContextAndRedirectToLogin, it does not
        // clear the user context.
        PopupUtils.showToast(this, R.string.DISSOCIATED_DEVICE);
        redirectToLogin();
    }
}
