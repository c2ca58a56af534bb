/*
 * Keeps a navigation history of screen contexts as a stack of ContextToken values, with the
 * current context on top. Push methods add a token, and several of them skip or replace when the
 * top already holds the same kind of context, so repeated navigation doesn't grow the stack. back
 * and removeLast pop tokens, while current and currentType only peek. Serializing the stack also
 * serializes each token's user object.
 */
package com.ixlalor.mobile.android.sharebox.model.context;

import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.context.ContextToken.ContextTokenType;

import java.io.Serializable;
import java.util.ArrayList;

public class ContextStack implements Serializable {

    private static final long serialVersionUID = 4484596039534331380L;

    /**
     * Index 0 is the bottom of the stack and the last element is the top.
     */
    private final ArrayList<ContextToken> contextTokens = new ArrayList<>();

    /**
     * Consecutive searches of the same type share one token: for [ITEM, SEARCH_ITEM("a")], a new
     * item search leaves [ITEM, SEARCH_ITEM("b")] rather than a third entry.
     */
    private void pushSearchContext(final String query, final String filter, ContextTokenType type) {
        SearchInfo searchInfo = new SearchInfo(query, filter);
        ContextToken searchToken;
        if (currentType() == type) {
            // We can replace the last search
            searchToken = removeLast();
            searchToken.setUserObject(searchInfo);
        } else {
            searchToken = new ContextToken(type, searchInfo);
        }
        contextTokens.add(searchToken);
    }

    /**
     * Drops the current token, then removes and returns the one below it, so the stack shrinks by
     * two: [A, B, C] returns B and leaves [A]. With zero or one token, nothing is removed and null
     * is returned.
     */
    public ContextToken back() {
        int size = contextTokens.size();
        if (size <= 1) {
            return null;
        }
        // Remove current
        contextTokens.remove(size - 1);
        // Back
        return contextTokens.remove(size - 2);
    }

    public void clear() {
        contextTokens.clear();
    }

    public ContextToken current() {
        if (contextTokens.isEmpty()) {
            return null;
        }
        return contextTokens.get(contextTokens.size() - 1);
    }

    /**
     * Returns null when the stack is empty, so callers can compare it with == without checking
     * isEmpty first.
     */
    public ContextTokenType currentType() {
        if (contextTokens.isEmpty()) {
            return null;
        }
        return current().getType();
    }

    public boolean isEmpty() {
        return contextTokens.isEmpty();
    }

    public void pushAlbumContext() {
        contextTokens.add(new ContextToken(ContextTokenType.ALBUM));
    }

    public void pushAlbumItemByGeoContext() {
        contextTokens.add(new ContextToken(ContextTokenType.ALBUM_ITEM_BY_GEO));
    }

    public void pushAlbumItemByMonthContext() {
        contextTokens.add(new ContextToken(ContextTokenType.ALBUM_ITEM_BY_MONTH));
    }

    /**
     * Skips the push when the top is already ALBUM_ITEM for an equal album. The album must be
     * non-null because equals is called on it.
     */
    public void pushAlbumItemContext(final Album album) {
        ContextToken last = current();
        if (last != null && last.getType() == ContextTokenType.ALBUM_ITEM && album.equals(last.getUserObject())) {
            return;
        }
        contextTokens.add(new ContextToken(ContextTokenType.ALBUM_ITEM, album));
    }

    /**
     * Follows the same rule as pushAlbumItemContext, keyed by the month string.
     */
    public void pushAlbumItemForOneMonthContext(final String month) {
        ContextToken last = current();
        if (last != null && last.getType() == ContextTokenType.ALBUM_ITEM_FOR_ONE_MONTH && month.equals(last.getUserObject())) {
            return;
        }
        contextTokens.add(new ContextToken(ContextTokenType.ALBUM_ITEM_FOR_ONE_MONTH, month));

    }

    public void pushItemContext(final Item item) {
        ContextToken last = current();
        if (last != null && last.getType() == ContextTokenType.ITEM && item.equals(last.getUserObject())) {
            return;
        }
        contextTokens.add(new ContextToken(ContextTokenType.ITEM, item));
    }

    public void pushNoteContext() {
        contextTokens.add(new ContextToken(ContextTokenType.NOTE));
    }

    /**
     * A quick-search item already on top gets the new item in place instead of a second token.
     */
    public void pushQuickSearchItemContext(Item item) {
        ContextToken token;
        if (currentType() == ContextTokenType.QUICK_SEARCH_ITEM) {
            token = removeLast();
            token.setUserObject(item);
        } else {
            token = new ContextToken(ContextTokenType.QUICK_SEARCH_ITEM, item);
        }
        contextTokens.add(token);
    }

    public void pushSearchAlbumContext(final String query, final String filter) {
        pushSearchContext(query, filter, ContextTokenType.SEARCH_ALBUM);
    }

    public void pushSearchItemContext(final String query, final String filter) {
        pushSearchContext(query, filter, ContextTokenType.SEARCH_ITEM);
    }

    public void pushSearchShareContext(final String query, final String filter) {
        pushSearchContext(query, filter, ContextTokenType.SEARCH_SHARE);
    }

    /**
     * A second consecutive share push is ignored.
     */
    public void pushShareContext() {
        ContextToken last = current();
        if (last != null && last.getType() == ContextTokenType.SHARE) {
            return;
        }
        contextTokens.add(new ContextToken(ContextTokenType.SHARE));
    }

    /**
     * The stack must not be empty, or ArrayList.remove(-1) throws. The callers here reach it only
     * after currentType returned a non-null type.
     */
    public ContextToken removeLast() {
        final int size = contextTokens.size();
        return contextTokens.remove(size - 1);
    }

}
