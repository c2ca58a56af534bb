package com.ixlalor.mobile.android.sharebox.ui.dialog;

import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;

/**
 * Choice of one address of a contact that has several. The screens that add recipients receive
 * the chosen one through OnEmailChoosenDialogCallback.
 */
public class ChooseEmailDialogFragment extends SBDialogFragment {

    public interface OnEmailChoosenDialogCallback {
        void onEmailChosen(ShareRecipient shareRecipient);
    }
}
