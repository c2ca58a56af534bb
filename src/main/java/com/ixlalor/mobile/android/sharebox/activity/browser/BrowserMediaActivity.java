package com.ixlalor.mobile.android.sharebox.activity.browser;

import com.ixlalor.mobile.android.sharebox.activity.FragmentWrapperActivity;

/**
 * Picks files or one folder on the device's storage for upload; the selection comes back in
 * {@link BrowserFileFragment2#EXTRA_FILES}.
 */
public class BrowserMediaActivity extends FragmentWrapperActivity<BrowserFileFragment2> {

    public BrowserMediaActivity() {
        super(BrowserFileFragment2.class);
    }
}
