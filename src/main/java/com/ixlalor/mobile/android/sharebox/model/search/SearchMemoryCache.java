package com.ixlalor.mobile.android.sharebox.model.search;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Results of the latest searches, by search id, so that going back to a search or opening a
 * slideshow on its results needs no new request. Only the MAX_SEARCHES most recently used searches
 * are kept. Safe to use from several threads.
 */
public class SearchMemoryCache {

    private static final int MAX_SEARCHES = 20;

    private final Map<String, Search> searches = new LinkedHashMap<String, Search>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(final Map.Entry<String, Search> eldest) {
            return size() > MAX_SEARCHES;
        }
    };

    /**
     * Stores the results of a search, replacing what was kept under the same id.
     */
    public synchronized void cache(final String searchId, final String searchQuery, final Object searchData) {
        searches.put(searchId, new Search(searchQuery, searchData));
    }

    /**
     * The search kept under this id, or null when it was never cached or has been dropped.
     */
    public synchronized Search get(final String searchId) {
        return searches.get(searchId);
    }
}
