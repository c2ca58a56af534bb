/*
 * Shows a warning dialog for two server error codes, payment required and over-storage, and tells
 * the caller whether it did. The over-storage text is filled with the secure size limit in GB from
 * the stored configuration.
 */
package com.ixlalor.mobile.android.sharebox.service;

import androidx.fragment.app.FragmentActivity;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;

public class AdvPopupManager {
    private final PreferencesService preferencesService;

    public AdvPopupManager(PreferencesService preferencesService) {
        this.preferencesService = preferencesService;
    }

    /**
     * Returns true only when a dialog was shown; any other code, null included, returns false so
     * the caller can handle it another way.
     */
    public boolean warning(FragmentActivity activity, ErrorCodeUtils.ErrorCode errorCode) {
        if (errorCode == ErrorCodeUtils.ErrorCode.PAYMENT_REQUIRED) {
            DialogsKt.showWarningDialog(activity, activity.getString(R.string.PAYMENT_REQUIRED_UNAVAILABLE,
                    activity.getString(R.string.WEBSITE)));
            return true;
        } else if (errorCode == ErrorCodeUtils.ErrorCode.OVERSTORAGE) {
            DialogsKt.showWarningDialog(activity, activity.getString(R.string.OVERSTORAGE_UNAVAILABLE, ""
                    + preferencesService.getConfig().secureSizeInGb()));
            return true;
        }
        return false;
    }
}
