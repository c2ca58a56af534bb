package com.ixlalor.mobile.android.sharebox.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Items found by a search, with the folders that hold them.
 */
public class SearchItemsResult {

    public List<Item> items = new ArrayList<>();

    public List<Item> parents = new ArrayList<>();

    /**
     * True when the server stopped at its limit and more items match.
     */
    public boolean isTruncated;
}
