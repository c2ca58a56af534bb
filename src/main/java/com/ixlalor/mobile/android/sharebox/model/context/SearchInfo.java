package com.ixlalor.mobile.android.sharebox.model.context;

import java.io.Serializable;
import java.util.UUID;

/**
 * User object of a search context: the query, its filter, and a unique id under which the
 * results are kept in the search memory cache.
 */
public class SearchInfo implements Serializable {

    private static final long serialVersionUID = -3419617734513620158L;

    public final String searchId;

    public final String searchQuery;

    public final String searchFilter;

    public SearchInfo(final String searchQuery, final String searchFilter) {
        this.searchId = UUID.randomUUID().toString();
        this.searchQuery = searchQuery;
        this.searchFilter = searchFilter;
    }

    /**
     * Two search infos are equal when their ids are: an id is never given to another search.
     */
    @Override
    public boolean equals(final Object o) {
        return o instanceof SearchInfo && searchId.equals(((SearchInfo) o).searchId);
    }

    @Override
    public int hashCode() {
        return searchId.hashCode();
    }

    @Override
    public String toString() {
        return "SearchInfo(" + searchId + "," + searchQuery + "," + searchFilter + ")";
    }
}
