/*
 * Shows the instant-upload settings screen. onCreate sets an up arrow and a title on the action
 * bar, inflates the activity layout, then places a retained SettingsInstantUploadFragment in the
 * window content under a fixed tag. Pressing up finishes the activity unless the base class
 * already handled the menu item.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

public class SettingsInstantUploadActivity extends BaseShareboxActivity {

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.INSTANT_UPLOAD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActionBar();
        setContentView(R.layout.activity_settings_instant_upload);
        setupFragment();
    }

    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base activity gets the first chance at every menu item, and only items it leaves
        // unhandled reach the up-arrow check.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onMenuHome();
            return true;
        }
        return false;
    }

    void setupFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        final String fragmentTag = "instantupload";
        // Looking the fragment up by tag first lets a recreated activity reattach the retained
        // instance instead of adding a second copy.
        SettingsInstantUploadFragment fragment = (SettingsInstantUploadFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = (SettingsInstantUploadFragment) Fragment.instantiate(
                    this, SettingsInstantUploadFragment.class.getName());
            fragment.setRetainInstance(true);
            // Added to android.R.id.content, the window's root content view, rather than to a
            // container inside the inflated layout.
            ft.add(android.R.id.content, fragment, fragmentTag);
        } else {
            ft.attach(fragment);
        }
        ft.commit();
    }
}
