package com.ixlalor.mobile.android.sharebox.ui.token;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of the tokens shown by a TokenEditText. Subclasses build the token views and turn typed
 * text into tokens; adding or removing a token refreshes the edit text.
 */
public abstract class TokenAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final ArrayList<T> list;

    /**
     * @param tokens initial tokens, copied; null for none
     */
    public TokenAdapter(final Context context, final List<T> tokens) {
        this.context = context;
        this.list = tokens != null ? new ArrayList<>(tokens) : new ArrayList<>();
    }

    /**
     * Turns typed text into a token.
     *
     * @return true if a token was added
     */
    public abstract boolean tokenize(String text);

    public void add(final T token) {
        this.list.add(token);
        notifyDataSetChanged();
    }

    public void remove(final T token) {
        if (this.list.remove(token)) {
            notifyDataSetChanged();
        }
    }

    /**
     * The backing list of tokens.
     */
    public ArrayList<T> getList() {
        return this.list;
    }

    /**
     * A read-only view of the tokens.
     */
    public List<T> getTokens() {
        return Collections.unmodifiableList(this.list);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public T getItem(final int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }
}
