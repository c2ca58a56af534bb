package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import com.ixlalor.mobile.android.sharebox.activity.settings.BaseSettingsActivity;

/**
 * The items of one transfer service; its title and fragment arguments come with the intent
 * ({@link #EXTRA_TITLE}, {@link #EXTRA_FRAGMENT_ARGS}).
 */
public class SettingsTransferCenterServiceActivity extends BaseSettingsActivity {

    public SettingsTransferCenterServiceActivity() {
        super(SettingsTransferCenterServiceFragment.class, 0);
    }
}
