/*
 * Base fragment that logs its lifecycle and gives subclasses helpers to reach the hosting
 * activity, application and action bar. It also provides empty hooks for connectivity changes,
 * refresh and back presses. Background work goes to the hosting BaseShareboxActivity's executor.
 * UI work goes to the activity's UI thread, or to a handler when the fragment is detached.
 */
package com.ixlalor.mobile.android.sharebox.activity.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

public abstract class BaseSherlockFragment extends Fragment {
    // Handler used to post UI tasks when no activity is attached
    final Handler mHandler = new Handler();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(final int id) {
        // Valid only while a view exists; before onCreateView or after onDestroyView, getView
        // returns null and this throws NullPointerException.
        return (T) getView().findViewById(id);
    }

    /**
     * Get the action bar activity
     */
    public AppCompatActivity getActionBarActivity() {
        // Returns null when detached, and getSupportActionBar then throws NullPointerException.
        return (AppCompatActivity) getActivity();
    }

    protected ShareBoxApplication getShareBoxApplication() {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        return (ShareBoxApplication) requireActivity().getApplication();
    }

    /**
     * Get the support action bar
     */
    public ActionBar getSupportActionBar() {
        return getActionBarActivity().getSupportActionBar();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareBoxLogger.d(this, "onActivityResult");
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(final Context activity) {
        ShareBoxLogger.d(this, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareBoxLogger.d(this, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        ShareBoxLogger.d(this, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ShareBoxLogger.d(this, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        ShareBoxLogger.d(this, "onDetach");
        super.onDetach();
    }

    /**
     * Indicate that we have changed the state of the connectivity
     */
    protected void onConnectivityChange() {

    }

    /**
     * Indicate that we have to refresh the swipe refresh fragment
     */
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        ShareBoxLogger.d(this, "onResume");
        super.onResume();
    }

    /**
     * Run a task in background
     */
    protected void runInBackground(final Runnable r) {
        // A task submitted while detached is dropped silently rather than queued.
        if (getActivity() == null) {
            return;
        }
        ((BaseShareboxActivity) getActivity()).runInBackground(r);
    }

    protected void runOnUiThread(final Runnable runnable) {
        final Activity activity = getActivity();

        // While detached, the runnable is posted to mHandler instead of being lost; when attached,
        // Activity.runOnUiThread runs it at once if already on the UI thread and posts it
        // otherwise.
        if (activity == null)
            mHandler.post(runnable);
        else
            activity.runOnUiThread(runnable);
    }
}
