/*
 * Shows contacts as list rows with the name on top and the email below, and filters them by a
 * case-insensitive substring of email plus first and last name. mSearchContacts is the list on
 * screen, and mOriginalValues is the full set, snapshotted the first time the filter runs. The
 * filter builds results on the Filter worker thread from a copy taken under mLock, then
 * publishResults swaps mSearchContacts on the UI thread. add, populate and remove keep both lists
 * in step under that same lock, and re-sort after each change so SBContact's natural order holds.
 */
package com.ixlalor.mobile.android.sharebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown. Before any filter run this is the caller's own list. After a run it is
     * the latest filter result list.
     */
    private List<SBContact> mSearchContacts;

    /**
     * Unfiltered contacts. Null until performFiltering first runs, so add, populate and remove
     * test for null before touching it.
     */
    private ArrayList<SBContact> mOriginalValues;

    private final LayoutInflater mLayoutInflater;

    /**
     * Guards both lists, because performFiltering reads them on a worker thread while add,
     * populate and remove run on the caller's thread.
     */
    private final Object mLock = new Object();

    public SearchContactAdapter(final Context context) {
        // Starts from an empty mutable list so that add and populate can grow it in place.
        this(context, new ArrayList<SBContact>());
    }

    public SearchContactAdapter(final Context context, final List<SBContact> enumeration) {
        this.mSearchContacts = enumeration;
        // The caller's list is kept without copying and is sorted in place, so the caller sees its
        // own list reordered.
        Collections.sort(mSearchContacts);
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(final SBContact contact) {
        synchronized (mLock) {
            this.mSearchContacts.add(contact);
            Collections.sort(mSearchContacts);
            // The original values only exist once a filter has been run
            if (this.mOriginalValues != null) {
                this.mOriginalValues.add(contact);
                Collections.sort(mOriginalValues);
            }
        }
        // Called after the lock is released, so observers redraw without holding mLock.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mSearchContacts.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter that shares this adapter's lists.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults result = new FilterResults();
                synchronized (mLock) {
                    // The first run snapshots the list on screen as the full set, and later runs
                    // always filter from that snapshot, not from the previous result.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<SBContact>(mSearchContacts);
                    }
                }
                // A null or empty constraint returns a copy of every contact, which restores the
                // full list when the search box is cleared.
                if (constraint == null || constraint.length() == 0) {
                    final ArrayList<SBContact> list;
                    synchronized (mLock) {
                        list = new ArrayList<SBContact>(mOriginalValues);
                    }
                    result.values = list;
                    result.count = list.size();
                } else {
                    final String prefixString = constraint.toString().toLowerCase();
                    final ArrayList<SBContact> values;
                    synchronized (mLock) {
                        // The copy is taken under the lock so the matching loop can run without
                        // holding it.
                        values = new ArrayList<SBContact>(mOriginalValues);
                    }
                    final int count = values.size();
                    final ArrayList<SBContact> newValues = new ArrayList<SBContact>();
                    for (int i = 0; i < count; i++) {
                        final SBContact value = values.get(i);
                        // Fields are joined with no separator, so a match can span two of them.
                        // For example, email "bob" and first name "Ann" give "bobann", which
                        // contains "ba".
                        if ((value.email + (value.firstName != null ? value.firstName : "") + (value.lastName != null ? value.lastName : ""))
                                .toLowerCase().contains(prefixString)) {
                            newValues.add(value);
                        }
                    }
                    result.values = newValues;
                    result.count = newValues.size();
                    // Sorting newValues after storing it in result still affects the result, since
                    // both refer to the same list.
                    Collections.sort(newValues);
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // From here on, add, populate and remove change this result list, not the
                // constructor's list.
                mSearchContacts = (List<SBContact>)results.values;
                // An empty result invalidates the list instead of only reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public SBContact getItem(final int position) {
        return this.mSearchContacts.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the hash of the email, so contacts with equal emails get equal ids.
        return this.getItem(position).email.hashCode();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(R.layout.listitem_searchcontact, parent, false);
        }
        // The holder cached in the row's tag saves repeated findViewById calls when rows are
        // recycled.
        ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mTextViewTop = (TextView)convertView.findViewById(R.id.textViewTop);
            holder.mTextViewBottom = (TextView)convertView.findViewById(R.id.textViewBottom);
            convertView.setTag(holder);
        }
        final SBContact entry = this.mSearchContacts.get(position);
        if (entry != null) {
            final boolean hasFirstName = !TextUtils.isEmpty(entry.firstName);
            final boolean hasLastName = !TextUtils.isEmpty(entry.lastName);

            // Both views are made visible again because a recycled row may still have its bottom
            // view hidden.
            holder.mTextViewTop.setVisibility(View.VISIBLE);
            holder.mTextViewBottom.setVisibility(View.VISIBLE);

            // Any name goes on top with the email below. For example, first name "Ann" with no
            // last name gives "Ann" above the email. With no name at all, the email goes on top
            // and the bottom view is removed from the layout.
            if (hasFirstName || hasLastName) {
                if (hasFirstName && hasLastName) {
                    holder.mTextViewTop.setText(entry.firstName + " " + entry.lastName);
                    holder.mTextViewBottom.setText(entry.email);
                } else if (hasFirstName) {
                    holder.mTextViewTop.setText(entry.firstName);
                    holder.mTextViewBottom.setText(entry.email);
                } else if (hasLastName) {
                    holder.mTextViewTop.setText(entry.lastName);
                    holder.mTextViewBottom.setText(entry.email);
                }
            } else {
                holder.mTextViewTop.setText(entry.email);
                holder.mTextViewTop.setVisibility(View.VISIBLE);
                holder.mTextViewBottom.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void populate(final List<SBContact> contacts) {
        // Clears and refills the current list in place. Before any filter run, that is the list
        // given to the constructor; afterwards, it is the last filter result. mOriginalValues, once
        // it exists, is refilled with the same contacts.
        synchronized (mLock) {
            mSearchContacts.clear();
            mSearchContacts.addAll(contacts);
            Collections.sort(mSearchContacts);
            if (mOriginalValues != null) {
                mOriginalValues.clear();
                mOriginalValues.addAll(contacts);
                Collections.sort(mOriginalValues);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing until a filter has run, because it searches only mOriginalValues. It removes
     * just the first contact with that email, deletes the same object from the shown list, and
     * notifies while still holding the lock.
     */
    public void remove(final String email) {
        synchronized (mLock) {
            if (!TextUtils.isEmpty(email) && mOriginalValues != null && !mOriginalValues.isEmpty()) {
                final Iterator<SBContact> iterator = mOriginalValues.iterator();
                while (iterator.hasNext()) {
                    final SBContact value = iterator.next();
                    if (email.equals(value.email)) {
                        iterator.remove();
                        mSearchContacts.remove(value);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Caches the two text views of one row.
     */
    private class ViewHolder {

        TextView mTextViewTop;

        TextView mTextViewBottom;
    }
}
