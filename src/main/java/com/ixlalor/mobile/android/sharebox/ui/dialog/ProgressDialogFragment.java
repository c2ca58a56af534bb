/*
 * Shows an indeterminate progress dialog whose message, cancelable flag and optional Intent
 * payload come from the arguments set in newInstance. When the user cancels, the payload and the
 * target request code go to the target fragment if it implements OnProgressDialogCallback.
 * Otherwise they go to the activity if it implements the interface. If neither does, the cancel is
 * not reported.
 */
package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlalor.mobile.android.sharebox.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog, so it is still null if a cancel arrives before
     * the dialog was created.
     */
    private Intent mData;

    public static ProgressDialogFragment newInstance(String msg, boolean cancelable, Intent data) {
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putBoolean("cancelable", cancelable);
        args.putParcelable("data", data);
        progressDialog.setArguments(args);
        // The cancelable flag is applied here to the fragment and again to the ProgressDialog in
        // onCreateDialog.
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    public interface OnProgressDialogCallback {
        void onProgressDialogCancelled(int progressDialogId, Intent data);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The target fragment takes priority over the activity as the receiver of the cancel.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof OnProgressDialogCallback) {
            ((OnProgressDialogCallback) fragment).onProgressDialogCancelled(getTargetRequestCode(), mData);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnProgressDialogCallback) {
                ((OnProgressDialogCallback) activity).onProgressDialogCancelled(getTargetRequestCode(), mData);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        Bundle args = getArguments();
        mData = args.getParcelable("data");
        progressDialog.setMessage(args.getString("msg"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(args.getBoolean("cancelable"));

        progressDialog.show();

        // Width is pinned to the customPopupWidth dimension while the height wraps the content.
        progressDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.customPopupWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return progressDialog;
    }
}
