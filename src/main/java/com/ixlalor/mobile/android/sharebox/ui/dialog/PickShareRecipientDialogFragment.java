/*
 * Lets the user type a recipient email or pick one from an auto-complete list of contacts, then
 * hands the result to the hosting activity. onCreateDialog fetches the operation service before
 * building the view, because buildView starts the contact search through it. mShareRecipient is
 * shared state written by three paths: a contact tap, the keyboard Done action and the ADD button.
 * The ADD button rebuilds it from the field's text before reporting.
 */
package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.adapter.SearchContactAdapter;
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.utils.TextUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PickShareRecipientDialogFragment extends SBDialogFragment {
    public interface OnShareRecipientPickedCallback {
        void onShareRecipientPicked(ShareRecipient shareRecipient);
    }

    private OperationService mOperationService;
    /**
     * Null whenever the current text is not a usable email; ADD reports only a non-null value.
     */
    private ShareRecipient mShareRecipient;

    private SearchContactAdapter mContactAdapter;
    private AutoCompleteTextView mEditTextRecipient;
    /**
     * Contact list cached on this instance; once loaded, later buildView calls on the same
     * instance reuse it instead of searching again.
     */
    private ArrayList<SBContact> mSearchContacts;

    /**
     * Replaces mShareRecipient when the trimmed text is a valid email. Otherwise mShareRecipient
     * is cleared to null. The email is stored trimmed.
     */
    private void buildShareRecipientFromEditText() {
        // An empty field yields no recipient rather than an invalid one.
        if (UIUtils.isEmpty(mEditTextRecipient)) {
            mShareRecipient = null;
            return;
        }

        String recipient = UIUtils.getText(mEditTextRecipient);

        if (TextUtils.isValidEmail(recipient.trim())) { // EMAIL
            mShareRecipient = new ShareRecipient();
            mShareRecipient.email = recipient;
        } else {
            mShareRecipient = null;
        }
    }

    private View buildView() {
        mEditTextRecipient = new AutoCompleteTextView(getActivity());
        mContactAdapter = new SearchContactAdapter(getActivity());
        mEditTextRecipient.setAdapter(mContactAdapter);
        // 8 dp and 150 dp are converted to pixels for the current screen density.
        int padding = (int) UIUtils.dpToPixel(getActivity(), 8);
        mEditTextRecipient.setPadding(padding, padding, padding, padding);
        mEditTextRecipient.setDropDownHeight((int) UIUtils.dpToPixel(getActivity(), 150));
        mEditTextRecipient.setHint(R.string.RECIPIENTS);
        mEditTextRecipient.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing Done validates the text and, when it is a valid email, rewrites the field with
        // it; returning true consumes that action, while other actions fall through to default
        // handling.
        mEditTextRecipient.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                buildShareRecipientFromEditText();
                preFillEmail();
                return true;
            }
            return false;
        });

        if (mSearchContacts == null) {
            // A null query is passed to searchContact; the listener copies the result and only
            // then fills the adapter.
            mOperationService.searchContact(null, new BaseOperationResultListener<List<SBContact>>() {
                @Override
                public void operationFinished(Operation operation, List<SBContact> result) {
                    mSearchContacts = new ArrayList<>(result);
                    onSearchContactLoaded();
                }
            });
        } else {
            onSearchContactLoaded();
        }

        return mEditTextRecipient;
    }

    /**
     * Arguments are an empty Bundle, so the dialog takes no input from its caller.
     */
    public static PickShareRecipientDialogFragment newInstance() {
        PickShareRecipientDialogFragment fragment = new PickShareRecipientDialogFragment();
        fragment.setArguments(new Bundle());
        fragment.setCancelable(true);
        return fragment;
    }

    /**
     * Item clicks are wired only after the contacts have been put into the adapter.
     */
    private void onSearchContactLoaded() {
        mContactAdapter.populate(mSearchContacts);
        mEditTextRecipient.setOnItemClickListener((parent, view, position, id) -> {
            SBContact contact = mContactAdapter.getItem(position);
            // A tapped contact gives a recipient with names, but ADD rebuilds the recipient from
            // the field's text, so the callback receives only the email.
            mShareRecipient = new ShareRecipient();
            mShareRecipient.email = contact.email;
            mShareRecipient.firstName = contact.firstName;
            mShareRecipient.lastName = contact.lastName;
            preFillEmail();
        });
    }

    /**
     * Replaces the field text with the recipient's email; when there is no recipient or its email
     * is empty, the typed text is left as is.
     */
    private void preFillEmail() {
        if (mShareRecipient != null && !android.text.TextUtils.isEmpty(mShareRecipient.email)) {
            mEditTextRecipient.setText(mShareRecipient.email);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mOperationService = ((ShareBoxApplication) getActivity().getApplication()).getOperationService();
        DialogBuilder builder = DialogBuilder.from(getActivity());
        builder.setTitleColorResId(R.color.share);
        builder.setTitle(R.string.ADD_RECIPIENT).setContent(buildView());
        builder.setButtonAction1(R.string.CANCEL, (v) -> true);
        builder.setButtonAction2(R.string.ADD, (v) -> {
            buildShareRecipientFromEditText();
            // Return result to caller
            OnShareRecipientPickedCallback shareRecipientPickedCallback = (OnShareRecipientPickedCallback) getActivity();
            if (mShareRecipient != null) {
                shareRecipientPickedCallback.onShareRecipientPicked(mShareRecipient);
            }
            // ADD returns true whether or not a valid email was entered, so an invalid entry ends
            // without any callback.
            return true;
        });
        return builder.show();
    }
}
