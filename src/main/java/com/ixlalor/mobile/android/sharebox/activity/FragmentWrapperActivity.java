/*
 * Hosts a single fragment of a type given to the constructor inside a shared container layout. On
 * creation it can resize its window into a popup on non-phone devices and add the fragment
 * automatically, or leave that to a subclass that calls setupFragment later. The fragment is found
 * again by a tag derived from its class, so a retained instance is reused instead of duplicated.
 * Back presses are offered to the fragment first, and the action bar Home item finishes the
 * activity.
 */
package com.ixlalor.mobile.android.sharebox.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockFragment;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

@SuppressLint("Registered")
public class FragmentWrapperActivity<F extends BaseSherlockFragment> extends BaseShareboxActivity {
    private final Class<F> mClazz;
    private final boolean mResizeOnTablet;
    private final boolean mAutoCallSetup;
    protected F mFragment;

    /**
     * Defaults to resizing on tablets and adding the fragment in onCreate.
     */
    public FragmentWrapperActivity(Class<F> clazz) {
        this(clazz, true, true);
    }

    public FragmentWrapperActivity(Class<F> clazz, boolean resizeOnTablet, boolean autoCallSetup) {
        mClazz = clazz;
        mResizeOnTablet = resizeOnTablet;
        mAutoCallSetup = autoCallSetup;
    }

    /**
     * A null args bundle creates the fragment without arguments.
     */
    private F instantiateFragment(Bundle args) {
        if (args == null) {
            return (F) Fragment.instantiate(this, mClazz.getName());
        } else {
            return (F) Fragment.instantiate(this, mClazz.getName(), args);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes back when it returns true; otherwise the activity's default back
        // runs. This requires setupFragment to have run first so mFragment is set.
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (!UIUtils.isPhoneDevice(this) && mResizeOnTablet) {
            UIUtils.resizePopupWindow(getWindow(), getApplicationContext());
        }
        if (mAutoCallSetup) {
            setupFragment(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handlers in the superclass get the first chance; Home is only treated as finish when
        // they did not consume it.
        boolean result = super.onOptionsItemSelected(item);
        if (result) {
            return true;
        }
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Called from onCreate when mAutoCallSetup is set; otherwise subclasses call it themselves.
     */
    protected void setupFragment(Bundle args) {
        setupFragment(args, false);
    }

    /**
     * Example: for BrowserFileFragment the tag is "BrowserFileFragment_fragment". On recreation
     * the retained fragment is found under that tag and reattached rather than added a second
     * time. With forceNew, a fresh instance built from args replaces it in the container.
     */
    protected void setupFragment(Bundle args, boolean forceNew) {
        // Use the FragmentManager from the SupportActivity to ensure we use
        // the compatibility
        // library transaction manager
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String tag = mClazz.getSimpleName() + "_fragment";

        // Add the first fragment
        mFragment = (F) fm.findFragmentByTag(tag);
        if (mFragment == null) {
            mFragment = instantiateFragment(args);
            // TODO The retain instance of fragment is fine?
            mFragment.setRetainInstance(true);
            ft.add(R.id.container, mFragment, tag);
        } else {
            if (forceNew) {
                mFragment = instantiateFragment(args);
                ft.replace(R.id.container, mFragment, tag);
            }
            ft.attach(mFragment);
        }

        ft.commit();
    }
}
