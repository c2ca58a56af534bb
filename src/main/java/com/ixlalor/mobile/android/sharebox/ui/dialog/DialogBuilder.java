package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.window.CustomDialog;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * Builds a CustomDialog: title, message, a content view or a text field, and up to two buttons.
 * An action button runs its OnClickListener, which returns true to close the dialog; when the
 * dialog has a text field, the listener receives the field instead of the button.
 */
public class DialogBuilder {

    public interface OnClickListener {
        /**
         * @return true to close the dialog, false to keep it open
         */
        boolean onClick(View view);
    }

    private static class Action {
        final int textResId;
        final OnClickListener listener;
        final boolean dismiss;

        Action(int textResId, OnClickListener listener, boolean dismiss) {
            this.textResId = textResId;
            this.listener = listener;
            this.dismiss = dismiss;
        }
    }

    private final Context mContext;
    private int mTitleColorResId = R.color.cloud;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mContent;
    private EditText mEditText;
    private boolean mStayOpened;
    private Action mAction1;
    private Action mAction2;

    private DialogBuilder(Context context) {
        mContext = context;
    }

    public static DialogBuilder from(Context context) {
        return new DialogBuilder(context);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    public DialogBuilder setTitle(int titleResId) {
        mTitle = mContext.getText(titleResId);
        return this;
    }

    public DialogBuilder setTitleColorResId(int colorResId) {
        mTitleColorResId = colorResId;
        return this;
    }

    public DialogBuilder setMessage(int messageResId) {
        mMessage = mContext.getText(messageResId);
        return this;
    }

    public DialogBuilder setContent(View content) {
        mContent = content;
        mEditText = null;
        return this;
    }

    /**
     * Uses a text field as content, holding text with the cursor at its end.
     */
    public DialogBuilder setContentEditText(int hintResId, String text, int inputType, InputFilter... filters) {
        final EditText editText = new AppCompatEditText(mContext);
        editText.setHint(hintResId);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        if (filters != null) {
            editText.setFilters(filters);
        }
        editText.setText(text);
        editText.setSelection(editText.length());
        final int padding = (int) UIUtils.dpToPixel(mContext, 8);
        editText.setPadding(padding, padding, padding, padding);
        mContent = editText;
        mEditText = editText;
        return this;
    }

    /**
     * Holds the dialog open against plain dismiss() calls; only a button whose action returns true
     * or a cancel closes it.
     */
    public DialogBuilder setStayOpened(boolean stayOpened) {
        mStayOpened = stayOpened;
        return this;
    }

    /**
     * Button that only cancels the dialog when dismiss is true, or does nothing otherwise.
     */
    public DialogBuilder setButtonAction1(int textResId, boolean dismiss) {
        mAction1 = new Action(textResId, null, dismiss);
        return this;
    }

    public DialogBuilder setButtonAction1(int textResId, OnClickListener listener) {
        mAction1 = new Action(textResId, listener, false);
        return this;
    }

    public DialogBuilder setButtonAction2(int textResId, OnClickListener listener) {
        mAction2 = new Action(textResId, listener, false);
        return this;
    }

    /**
     * Builds the dialog and shows it.
     */
    public Dialog show() {
        final CustomDialog dialog = new CustomDialog(mContext, mTitleColorResId);
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        final View messageView = dialog.findViewById(R.id.textViewMessage);
        if (mMessage != null) {
            dialog.setMessage(mMessage.toString());
        } else if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
        if (mContent != null) {
            dialog.setPopupContentView(mContent);
        }
        dialog.setStayOpen(mStayOpened);
        if (mAction1 != null) {
            final Action action = mAction1;
            dialog.setButtonAction1(action.textResId, v -> onAction(dialog, action, v));
        }
        if (mAction2 != null) {
            final Action action = mAction2;
            dialog.setButtonAction2(action.textResId, v -> onAction(dialog, action, v));
        }
        dialog.show();
        return dialog;
    }

    private void onAction(CustomDialog dialog, Action action, View button) {
        if (action.listener == null) {
            if (action.dismiss) {
                dialog.cancel();
            }
        } else if (action.listener.onClick(mEditText != null ? mEditText : button)) {
            dialog.forceDismiss();
        }
    }
}
