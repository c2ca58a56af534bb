package com.ixlalor.mobile.android.sharebox.activity.browser;

import com.ixlalor.mobile.android.sharebox.activity.FragmentWrapperActivity;

/**
 * Picks photos and videos of the device's gallery for upload (see {@link BrowserMediaFragment}).
 */
public class BrowserMediaActivity extends FragmentWrapperActivity<BrowserMediaFragment> {

    public BrowserMediaActivity() {
        super(BrowserMediaFragment.class);
    }
}
