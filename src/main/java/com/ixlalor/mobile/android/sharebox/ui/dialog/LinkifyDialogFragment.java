/*
 * Shows a title and a message with tappable links in an AlertDialog. newInstance stores both
 * strings in the arguments; onCreateDialog reads them back, marks links in the message, and puts
 * it in a padded text view above a single OK button.
 */
package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * Message dialog whose web addresses, email addresses and phone numbers can be tapped.
 */
public class LinkifyDialogFragment extends SBDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static LinkifyDialogFragment newInstance(String title, String message) {
        LinkifyDialogFragment fragment = new LinkifyDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();

        // A missing message becomes an empty string, giving SpannableString and Linkify non-null
        // text.
        final SpannableString message = new SpannableString(args.getString(ARG_MESSAGE, ""));
        Linkify.addLinks(message, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        final TextView textView = new AppCompatTextView(requireActivity());
        final int padding = (int) UIUtils.dpToPixel(requireActivity(), 24);
        // Sides get 24 dp, the top half that and the bottom none; at density 2.0 that is 48 px
        // sides and 24 px top.
        textView.setPadding(padding, padding / 2, padding, 0);
        textView.setText(message);
        // Without this movement method the links are drawn but taps on them do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(textView)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
