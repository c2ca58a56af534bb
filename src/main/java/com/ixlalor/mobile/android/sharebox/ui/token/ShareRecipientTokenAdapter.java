/*
 * Supplies the chip views for recipient email addresses and turns typed text into recipients.
 * tokenize trims the text and rejects it when empty, when it is not a valid email, or when the
 * limit is reached, showing a toast in the last two cases. Otherwise it adds a recipient holding
 * only that email. Every addition through add and every removal through a chip's remove icon is
 * reported to the optional listener, with a flag saying which happened.
 */
package com.ixlalor.mobile.android.sharebox.ui.token;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.utils.ShareUtils;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.util.List;

public class ShareRecipientTokenAdapter extends TokenAdapter<ShareRecipient> {

    public interface OnShareRecipientsHasChangedListener {
        void onShareRecipientsHasChanged(ShareRecipient addedOrRemovedShareRecipient, boolean added);
    }

    /**
     * Upper bound on the recipients tokenize accepts; -1 turns the check off.
     */
    private int mMaxRecipientCount;
    private OnShareRecipientsHasChangedListener mOnShareRecipientsHasChangedListener;

    public ShareRecipientTokenAdapter(final Context context, final List<ShareRecipient> recipients,
            final int maxRecipientCount) {
        super(context, recipients);
        mMaxRecipientCount = maxRecipientCount;
    }

    /**
     * Both callers run this after the list has changed, so a listener that reads the adapter sees
     * the updated contents. Without a registered listener, the change goes unreported.
     */
    private void fireOnShareRecipientsHasChanged(final ShareRecipient shareRecipient, final boolean added) {
        if (mOnShareRecipientsHasChangedListener != null) {
            mOnShareRecipientsHasChangedListener.onShareRecipientsHasChanged(shareRecipient, added);
        }
    }

    @Override
    public View getView(final int position, View recycledView, final ViewGroup parent) {
        final ShareRecipient item = this.getItem(position);
        final View view;

        if (recycledView == null) {
            final LayoutInflater inflater = (LayoutInflater)this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_recipient_token, parent, false);
        } else {
            view = recycledView;
        }

        final TextView txtViewLabel = (TextView)view.findViewById(R.id.txtViewLabel);
        txtViewLabel.setText(ShareUtils.getRecipientName(item));

        // The listener is bound again on every call, so a recycled view removes the item it now
        // shows, not the one it was first inflated for.
        view.findViewById(R.id.imageViewRemove).setOnClickListener(v -> {
                ShareRecipientTokenAdapter.this.remove(item);
                fireOnShareRecipientsHasChanged(item, false);
        });

        return view;
    }

    public void setOnShareRecipientsHasChangedListener(OnShareRecipientsHasChangedListener listener) {
        mOnShareRecipientsHasChangedListener = listener;
    }

    @Override
    public boolean tokenize(final String text) {
        final String trimedText = text.trim();

        if (TextUtils.isEmpty(trimedText)) {
            return false;
        }

        if (!com.ixlalor.mobile.android.sharebox.utils.TextUtils.isValidEmail(trimedText)) {
            PopupUtils.showToast(this.context,
                    this.context.getString(R.string.RECIPIENT_EMAIL_INVALID, trimedText));
            return false;
        }

        // The count is checked before adding. With a limit of 5 and 5 recipients already present,
        // a sixth is refused with a toast.
        if (mMaxRecipientCount != -1 && this.getCount() >= mMaxRecipientCount) {
            PopupUtils.showToast(this.context, R.string.MAX_RECIPIENT_COUNT_REACHED);
            return false;
        }

        final ShareRecipient contact = new ShareRecipient();
        contact.email = trimedText;
        this.add(contact);
        return true;
    }

    @Override
    public void add(ShareRecipient shareRecipient) {
        super.add(shareRecipient);

        fireOnShareRecipientsHasChanged(shareRecipient, true);
    }
}
