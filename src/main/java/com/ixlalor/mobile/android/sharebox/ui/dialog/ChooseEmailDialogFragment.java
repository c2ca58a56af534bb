package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.utils.ShareUtils;

import java.util.ArrayList;

/**
 * Lets the user pick one address of a contact that has several. The candidates are recipients of
 * the same contact, one per address. The pick goes to the target fragment if it implements
 * OnEmailChoosenDialogCallback, otherwise to the host activity.
 */
public class ChooseEmailDialogFragment extends SBDialogFragment {

    public interface OnEmailChoosenDialogCallback {
        void onEmailChosen(ShareRecipient shareRecipient);
    }

    private static final String ARG_RECIPIENTS = "recipients";

    public static ChooseEmailDialogFragment newInstance(ArrayList<ShareRecipient> recipients) {
        ChooseEmailDialogFragment fragment = new ChooseEmailDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_RECIPIENTS, recipients);
        fragment.setArguments(args);
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<ShareRecipient> recipients = requireArguments().getParcelableArrayList(ARG_RECIPIENTS);
        final String[] emails = new String[recipients.size()];
        for (int i = 0; i < emails.length; i++) {
            emails[i] = recipients.get(i).email;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setItems(emails, (dialog, which) -> onEmailChosen(recipients.get(which)))
                .setNegativeButton(R.string.CANCEL, null);
        if (recipients.isEmpty()) {
            builder.setTitle(R.string.RECIPIENTS);
        } else {
            builder.setTitle(ShareUtils.getRecipientName(recipients.get(0)));
        }
        return builder.create();
    }

    private void onEmailChosen(ShareRecipient recipient) {
        final Fragment target = getTargetFragment();
        if (target instanceof OnEmailChoosenDialogCallback) {
            ((OnEmailChoosenDialogCallback) target).onEmailChosen(recipient);
        } else if (getActivity() instanceof OnEmailChoosenDialogCallback) {
            ((OnEmailChoosenDialogCallback) getActivity()).onEmailChosen(recipient);
        }
    }
}
