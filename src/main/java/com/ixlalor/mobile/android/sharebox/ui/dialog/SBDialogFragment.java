package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.ui.ext.window.CustomDialog;

/**
 * setStayOpened(true) is not used here.
 */
public class SBDialogFragment extends DialogFragment {

    @Override
    public void onDestroyView() {
        // A CustomDialog is force-dismissed before the view is torn down.
        Dialog dialog = getDialog();
        if (dialog instanceof CustomDialog) {
            ((CustomDialog) dialog).forceDismiss();
        }

        super.onDestroyView();
    }


    @Override
    /**
     * Adds this dialog with commitNowAllowingStateLoss() so that it is shown immediately.
     */
    public void show(FragmentManager fm, String tag) {
        // Because state loss is allowed, this may run after onSaveInstanceState, and then the
        // dialog is not restored.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitNowAllowingStateLoss();

        // we want to display the dialog NOW!
        fm.executePendingTransactions();
    }
}
