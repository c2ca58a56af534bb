package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.BaseSettingsActivity;

/**
 * Transfer center: the progress of each background transfer service.
 */
public class SettingsTransferCenterActivity extends BaseSettingsActivity {

    public SettingsTransferCenterActivity() {
        super(SettingsTransferCenterFragment.class, R.string.FILE_TRANSFER);
    }
}
