/*
 * Hosts the pin code settings. onCreate sets the up arrow and title, inflates the layout, then
 * adds a retained SettingsPinCodeFragment to the window content, or reattaches the one already
 * found under its tag. Up navigation finishes the activity when the base class does not consume
 * the item.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.pincode;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

/**
 * Activity to configure pin code for the application
 */
public class SettingsPinCodeActivity extends BaseShareboxActivity {

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.PINCODE_LOCK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActionBar();
        setContentView(R.layout.activity_settings_pincode);
        setupFragment();
    }

    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles the item first, and a true result from it skips the local check.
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
        // The tag must stay the same across recreations, because the lookup below depends on it to
        // find the retained fragment.
        final String fragmentTag = "settingsgallery";
        SettingsPinCodeFragment fragment = (SettingsPinCodeFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = (SettingsPinCodeFragment) Fragment.instantiate(
                    this, SettingsPinCodeFragment.class.getName());
            // Retaining keeps the same fragment object through configuration changes, so its
            // fields survive activity recreation.
            fragment.setRetainInstance(true);
            ft.add(android.R.id.content, fragment, fragmentTag);
        } else {
            ft.attach(fragment);
        }
        ft.commit();
    }

}
