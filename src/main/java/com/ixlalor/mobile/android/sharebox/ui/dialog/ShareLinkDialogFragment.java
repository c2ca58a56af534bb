/*
 * Requests a shareable link for a list of item ids and shows it in a dialog, with a button to copy
 * it to the clipboard. onCreateDialog reads the services and arguments, starts the request, then
 * builds the view. The text reads LOADING until the listener replaces it with the URL or an error
 * message. mLink and shareByLinkOperation are shared by the listener, the copy button and
 * onDestroyView, which aborts a request still pending when the view goes away.
 */
package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils.ErrorCode;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLink;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByLinkCreation;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByLinkOperation.ShareLinkType;
import com.ixlalor.mobile.android.sharebox.service.AdvPopupManager;
import com.ixlalor.mobile.android.sharebox.ui.utils.DesignSnackbarKt;

import java.util.ArrayList;

public class ShareLinkDialogFragment extends SBDialogFragment {

    private static final String ARG_ITEM_IDS = "item_ids";
    private static final String ARG_SHARE_LINK_TYPE = "share_link_type";

    private OperationService mOperationService;

    private TextView mTextViewLink;
    /**
     * Stays null until the request succeeds, so copying before then does nothing.
     */
    public String mLink;

    private AdvPopupManager mAdvPopupManager;

    /**
     * Handle of the current request, kept so it can be cancelled before a new one starts and
     * aborted in onDestroyView.
     */
    private Operation shareByLinkOperation;

    /**
     * The inflated layout must contain textViewLink; the movement method makes the linkified URL
     * tappable inside the dialog.
     */
    private View buildView(LayoutInflater layoutInflater) {
        final View content = layoutInflater.inflate(R.layout.popupcontent_link, null);

        mTextViewLink = content.findViewById(R.id.textViewLink);
        mTextViewLink.setText(R.string.LOADING);
        Linkify.addLinks(mTextViewLink, Linkify.WEB_URLS);
        mTextViewLink.setMovementMethod(LinkMovementMethod.getInstance());
        return content;
    }

    private void copy(String link) {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries no label, only the plain link text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, link));
    }

    private void fillShareLink(String url) {
        // setText drops earlier link spans, so Linkify runs again on each new text; an error
        // message with no URL stays plain.
        mTextViewLink.setText(url);
        Linkify.addLinks(mTextViewLink, Linkify.WEB_URLS);
    }

    private void generateShareLink(ArrayList<Integer> itemIds, ShareLinkType shareLinkType) {
        ShareByLinkCreation shareByLinkCreation = new ShareByLinkCreation();
        shareByLinkCreation.itemIds = itemIds;

        // Any earlier request started by this instance is cancelled before the new one is stored
        // in shareByLinkOperation.
        mOperationService.cancelOperation(shareByLinkOperation);
        shareByLinkOperation = mOperationService.shareByLink(shareByLinkCreation, shareLinkType, new BaseOperationResultListener<ItemLink>() {
            @Override
            public void operationFailedDetailed(Operation operation, OperationException exception, ErrorCode errorCode) {
                super.operationFailedDetailed(operation, exception, errorCode);

                // The request can finish after the fragment is detached; getActivity() is then
                // null and getString would throw IllegalStateException, so the failure is not
                // shown.
                if (getActivity() == null) {
                    return;
                }

                mAdvPopupManager.warning(getActivity(), errorCode);
                fillShareLink(getString(R.string.SHARE_LINK_ERROR));
            }

            @Override
            public void operationTerminated(Operation operation) {
                super.operationTerminated(operation);
            }

            @Override
            public void operationFinished(Operation operation, ItemLink result) {
                super.operationFinished(operation, result);

                // Same detach guard as the failure path; a late result is dropped and mLink stays
                // unset.
                if (getActivity() == null) {
                    return;
                }

                // mLink is set only here, on success; the failure path leaves it null.
                mLink = result.url;
                fillShareLink(mLink);
            }
        });
    }

    public static ShareLinkDialogFragment newInstance(ArrayList<Integer> itemIds, ShareLinkType shareLinkType) {
        ShareLinkDialogFragment fragment = new ShareLinkDialogFragment();

        Bundle args = new Bundle();
        args.putIntegerArrayList(ARG_ITEM_IDS, itemIds);
        // The enum travels as its name string and is turned back into the constant with valueOf in
        // onCreateDialog.
        args.putString(ARG_SHARE_LINK_TYPE, shareLinkType.name());

        fragment.setArguments(args);
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ShareBoxApplication application = (ShareBoxApplication) getActivity().getApplication();
        mOperationService = application.getOperationService();
        mAdvPopupManager = application.getAdvPopupManager();

        Bundle args = getArguments();
        ArrayList<Integer> itemIds = args.getIntegerArrayList(ARG_ITEM_IDS);
        ShareLinkType shareLinkType = ShareLinkType.valueOf(args.getString(ARG_SHARE_LINK_TYPE));

        generateShareLink(itemIds, shareLinkType);

        DialogBuilder dialogBuilder = DialogBuilder.from(getActivity());
        dialogBuilder.setTitleColorResId(R.color.share).setTitle(R.string.SHARE_LINK);

        // Copies the link and shows a snackbar only once the link has arrived; the button returns
        // true either way.
        dialogBuilder.setButtonAction1(R.string.COPY_TO_CLIPBOARD, (v) -> {
                    if (mLink != null) {
                        copy(mLink);
                        // The snackbar is attached to the activity's content view, not to the
                        // dialog.
                        DesignSnackbarKt.longSnackbar(requireActivity().findViewById(android.R.id.content), R.string.SHARE_LINK_INTO_CLIPBOARD);
                    }
                    return true;
                });

        View view = buildView(dialogBuilder.getLayoutInflater());
        dialogBuilder.setContent(view);
        return dialogBuilder.show();
    }


    @Override
    public void onDestroyView() {
        // super runs first, which lets SBDialogFragment force-dismiss a CustomDialog. Then any
        // pending request is aborted and the handle is cleared, so no later cancel or abort reuses
        // it.
        super.onDestroyView();

        if (shareByLinkOperation != null) {
            shareByLinkOperation.abort();
            shareByLinkOperation = null;
        }
    }
}
