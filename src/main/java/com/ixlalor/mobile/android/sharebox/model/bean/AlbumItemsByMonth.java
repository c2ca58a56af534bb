package com.ixlalor.mobile.android.sharebox.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery items of one month.
 */
public class AlbumItemsByMonth {

    /**
     * The month as "yyyyMM", e.g. "202301".
     */
    public String date;

    public List<Item> items = new ArrayList<>();

    /**
     * True when the month holds more items than the ones given.
     */
    public boolean hasMore;

    /**
     * Number of the month's items that were not given.
     */
    public int hiddenItemsCount;
}
