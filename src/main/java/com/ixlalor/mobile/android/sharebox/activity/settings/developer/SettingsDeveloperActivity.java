/*
 * Pairs SettingsDeveloperFragment with the R.string.SETTINGS title by handing both to the
 * BaseSettingsActivity constructor; this class adds no behaviour of its own.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.developer;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.BaseSettingsActivity;

/**
 * Developer settings, revealed in the settings screen.
 */
public class SettingsDeveloperActivity extends BaseSettingsActivity {

    public SettingsDeveloperActivity() {
        super(SettingsDeveloperFragment.class, R.string.SETTINGS);
    }
}
