/*
 * Backs the recipient ListView with its own list, which the activity refills with populate or
 * shrinks with remove; each call notifies the view. Each row shows the recipient's name and email,
 * an access line built with locale date and time formats, and a delete button. The button forwards
 * to the registered ShareRecipientActionsListener, and rows themselves are not clickable.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.utils.ShareUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ShareRecipientsAdapter extends BaseAdapter {
    public interface ShareRecipientActionsListener {
        void onDeleteShareRecipient(ShareRecipient recipient);
    }

    private Activity context;

    private List<ShareRecipient> recipients;

    private ShareRecipientActionsListener actionsListener;

    /**
     * Built once from the device's locale settings and reused for every row.
     */
    private final DateFormat dateFormat, timeFormat;

    public ShareRecipientsAdapter(final Activity activity) {
        dateFormat = android.text.format.DateFormat.getDateFormat(activity);
        timeFormat = android.text.format.DateFormat.getTimeFormat(activity);

        this.context = activity;
        this.recipients = new ArrayList<ShareRecipient>();
    }

    /**
     * Linear scan that compares emails with equals; the rest of the recipient is ignored.
     */
    public boolean containsEmail(final ShareRecipient recipient) {
        for (final ShareRecipient sh : recipients) {
            if (sh.email.equals(recipient.email)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    @Override
    public ShareRecipient getItem(final int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across populate or remove.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater()
                    .inflate(R.layout.listitem_share_recipient, parent, false);
        }

        // The ViewHolder is cached in the row's tag so that each row view looks up its children
        // only once, however often it is recycled.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.textViewDetail = UIUtils.findViewById(convertView, R.id.textViewDetail);
            holder.textViewName = UIUtils.findViewById(convertView, R.id.textViewName);
            holder.textViewAccess = UIUtils.findViewById(convertView, R.id.textViewAccess);

            holder.deleteButton = UIUtils.findViewById(convertView, R.id.buttonDelete);

            convertView.setTag(holder);
        }

        final ShareRecipient recipient = recipients.get(position);
        if (recipient != null) {
            holder.textViewName.setText(ShareUtils.getRecipientName(recipient));
            holder.textViewDetail.setText(recipient.email);

            // The email line is hidden when both first and last name are empty; for example, a
            // recipient with only an email shows a single line.
            holder.textViewDetail.setVisibility(TextUtils.isEmpty(recipient.firstName)
                    && TextUtils.isEmpty(recipient.lastName) ? View.GONE : View.VISIBLE);

            // Visibility depends only on accessed, so the linked text below is visible only when
            // accessed is also true.
            holder.textViewAccess.setVisibility(recipient.accessed ? View.VISIBLE : View.GONE);

            final String text;
            // Linked takes precedence over accessed; both texts format lastAccessDate as a date
            // and a time.
            if (recipient.linked) {
                text = context.getString(
                        R.string.SHARE_IMPORTED_THE,
                        dateFormat.format(recipient.lastAccessDate),
                        timeFormat.format(recipient.lastAccessDate));
            } else if (recipient.accessed) {
                text = context.getString(
                        R.string.SHARE_SEEN_THE,
                        dateFormat.format(recipient.lastAccessDate),
                        timeFormat.format(recipient.lastAccessDate));
            } else {
                text = "";
            }

            holder.textViewAccess.setText(text);

            // Rebinding replaces the click listener, so a recycled row always deletes its current
            // recipient. The listener field is read at click time, so setting it later still takes
            // effect.
            holder.deleteButton.setOnClickListener(v -> {
                final ShareRecipientActionsListener listener = actionsListener;
                if (listener != null) {
                    listener.onDeleteShareRecipient(recipient);
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public void populate(final List<ShareRecipient> recipients) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not affect it.
        this.recipients.clear();
        this.recipients.addAll(recipients);

        notifyDataSetChanged();
    }

    public void remove(final ShareRecipient recipient) {
        // List.remove drops the first element equal to the argument according to
        // ShareRecipient.equals.
        this.recipients.remove(recipient);

        notifyDataSetChanged();
    }

    public void setShareRecipientActionsListener(ShareRecipientActionsListener listener) {
        this.actionsListener = listener;
    }

    private class ViewHolder {
        TextView textViewDetail, textViewName, textViewAccess;

        View deleteButton;
    }

}
