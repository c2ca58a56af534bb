package com.ixlalor.mobile.android.sharebox.model.context;

import java.io.Serializable;
import java.util.Objects;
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

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchInfo)) {
            return false;
        }
        final SearchInfo that = (SearchInfo) o;
        return searchId.equals(that.searchId) && Objects.equals(searchQuery, that.searchQuery)
                && Objects.equals(searchFilter, that.searchFilter);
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
