package com.ixlalor.mobile.android.sharebox.model.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Results of the latest searches, by search id, so that going back to a search or opening a
 * slideshow on its results needs no new request.
 */
public class SearchMemoryCache {

    private final Map<String, Search> searches = new HashMap<>();

    /**
     * Stores the results of a search, replacing what was kept under the same id.
     */
    public void cache(final String searchId, final String searchQuery, final Object searchData) {
        searches.put(searchId, new Search(searchQuery, searchData));
    }

    /**
     * The search kept under this id, or null when it was never cached.
     */
    public Search get(final String searchId) {
        return searches.get(searchId);
    }
}
