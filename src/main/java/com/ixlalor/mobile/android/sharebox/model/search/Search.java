package com.ixlalor.mobile.android.sharebox.model.search;

/**
 * A search kept in memory: its query and what it found.
 */
public class Search {

    public final String searchQuery;

    /**
     * What the search found, in the form its screen stored it, e.g. a SearchItemsResult.
     */
    public final Object searchData;

    public Search(final String searchQuery, final Object searchData) {
        this.searchQuery = searchQuery;
        this.searchData = searchData;
    }
}
