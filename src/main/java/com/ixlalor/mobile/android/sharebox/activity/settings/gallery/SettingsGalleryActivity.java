/*
 * An activity that shows the gallery settings fragment under a fixed action bar title and closes
 * when the up arrow is pressed. It follows the same pattern as the generic settings host: action
 * bar first, then the layout, then a retained fragment kept under a constant tag so recreation
 * reattaches it instead of adding it again.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.gallery;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

public class SettingsGalleryActivity extends BaseShareboxActivity {
    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is a fixed string resource; no intent extra can change it.
        getSupportActionBar().setTitle(R.string.SETTINGS_GALLERY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeActionBar();

        setContentView(R.layout.activity_settings_gallery);
        setupFragment();
    }

    /**
     * Up navigation just finishes the activity rather than starting its parent.
     */
    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle actionbar clicks
        boolean result = super.onOptionsItemSelected(item);
        if (result) {
            // Do nothing if performed by super
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Close this activity
            onMenuHome();
            return true;
        } else
            // An unknown item has been clicked
            return false;
    }

    void setupFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // A constant tag lets a recreated activity find the retained fragment from before instead
        // of adding a duplicate.
        final String tag = "settingsgallery";

        SettingsGalleryFragment fragment = (SettingsGalleryFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // Instantiate main fragment
            fragment = (SettingsGalleryFragment) Fragment
                    .instantiate(this, SettingsGalleryFragment.class.getName());
            // Retain the instance
            fragment.setRetainInstance(true);
            // The fragment is placed in android.R.id.content, the root content view, and is
            // created without arguments.
            ft.add(android.R.id.content, fragment, tag);
        } else
            ft.attach(fragment);

        ft.commit();
    }
}
