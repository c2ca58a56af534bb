/*
 * Wraps another adapter and inserts section header cells and blank space cells among its items for
 * a grid with mRowCount rows. findSectionsAndSpace asks the subclass for each item's section,
 * records a header before the first item of each new section, and adds a space whenever a header
 * would land in the last row, pushing the header to the next column. getPositionInBaseAdapter maps
 * wrapped positions back by subtracting the headers and spaces before them. View types 0 and 1 are
 * reserved for headers and spaces, and the base adapter's types are shifted up by two. The
 * observer registered on the base adapter recomputes the layout and forwards each change.
 */
package com.ixlalor.mobile.android.sharebox.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter wrapper to display TwoWayGrid with sections & space (to avoid section at the bottom of the grid).
 */
public abstract class TwoWayGridSectionAdapter<T, S> extends BaseAdapter {

    private BaseAdapter mBaseAdapter;

    /**
     * Maps each section to its wrapped position. Insertion order follows each section's first
     * appearance in the base adapter.
     */
    private LinkedHashMap<S, Integer> mSections;

    /**
     * Wrapped positions that hold blank space cells.
     */
    private HashSet<Integer> mSpaces;

    /**
     * At zero or below, findSectionsAndSpace returns early and keeps whatever sections and spaces
     * it already had.
     */
    protected int mRowCount;

    private static final int VIEW_TYPE_SECTION_HEADER = 0;

    private static final int VIEW_TYPE_SPACE = 1;

    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * Returning null means the item starts no section.
     */
    protected abstract S getSectionForItem(T item);

    protected abstract View getSectionView(S section, View convertView, ViewGroup parent);

    protected abstract View getSpaceView(View convertView, ViewGroup parent);

    /**
     * 
     * @param baseAdapter the base adapter to wrap with sections
     * @param rowCount the number of rows of the grid
     */
    public TwoWayGridSectionAdapter(final BaseAdapter baseAdapter, final int rowCount) {
        this.mBaseAdapter = baseAdapter;
        this.mSections = new LinkedHashMap<S, Integer>();
        this.mSpaces = new HashSet<Integer>();
        this.mRowCount = rowCount;

        // This observer rebuilds the sections whenever the base adapter reports a change, then
        // tells the observers of this wrapper. The field is already set here because field
        // initializers run before the constructor body.
        mBaseAdapter.registerDataSetObserver(dataSetObserver);

        findSectionsAndSpace();
    }

    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            TwoWayGridSectionAdapter.this.findSectionsAndSpace();
            TwoWayGridSectionAdapter.super.notifyDataSetChanged();
        }
    };

    /**
     * Retrieves the sections and compute view type & space position according to sections positions
     */
    private void findSectionsAndSpace() {
        if (mRowCount <= 0) {
            // Grid may not be loaded yet
            return;
        }

        final int itemCount = mBaseAdapter.getCount();
        mSections.clear();
        mSpaces.clear();
        int sectionAlreadyAdd = 0;
        int spaceAdded = 0;

        for (int itemPosition = 0; itemPosition < itemCount; itemPosition++) {
            final S section = getSectionForItem((T)mBaseAdapter.getItem(itemPosition));
            // Only the first item of each distinct section gets a header. If a section reappears
            // later, no second header is added.
            if (section != null && !mSections.containsKey(section)) {

                // Compute the position in the grid (taking into account already added sections & space)
                final int sectionPositionInList = itemPosition + spaceAdded + sectionAlreadyAdd;

                // The header would fall in the last row. For example, with 3 rows, item 0 in A and
                // item 1 in B: A goes at 0, and B would fall at 1+0+1=2, where (2+1)%3==0. So 2
                // becomes a space and B moves to 3, giving A, item0, space, B, item1.
                if ((sectionPositionInList + 1) % mRowCount == 0) {
                    ShareBoxLogger.d(this, "section at " + sectionPositionInList + " is at the bottom");
                    // Section at bottom => add a blank space
                    mSpaces.add(sectionPositionInList);
                    spaceAdded++;
                    mSections.put(section, sectionPositionInList + 1);
                    ShareBoxLogger.d(this, "new section: " + section + " (" + (sectionPositionInList + 1) + ")");
                } else {
                    mSections.put(section, sectionPositionInList);
                    ShareBoxLogger.d(this, "new section: " + section + " (" + sectionPositionInList + ")");
                }
                sectionAlreadyAdd++;
            }
        }

        ShareBoxLogger.d(this, "findSectionsAndSpace: " + mSections);
    }

    private int getSectionCount() {
        return mSections.size();
    }

    private int getSpaceCount() {
        return mSpaces.size();
    }

    private S sectionForPosition(final int position) {
        for (final Map.Entry<S, Integer> entry : mSections.entrySet()) {
            // A linear scan over all headers, returning null when no header sits at the position.
            if (entry.getValue() == position) {
                return entry.getKey();
            }
        }

        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers and spaces are not enabled, so any of them makes this false.
        return mBaseAdapter.areAllItemsEnabled() && getSectionCount() == 0 && getSpaceCount() == 0;
    }

    @Override
    public int getCount() {
        // Base items plus one cell per header and per space.
        return mBaseAdapter.getCount() + getSectionCount() + getSpaceCount();
    }

    @Override
    public Object getItem(final int position) {
        return mBaseAdapter.getItem(getPositionInBaseAdapter(position));
    }

    @Override
    public long getItemId(final int position) {
        return mBaseAdapter.getItemId(getPositionInBaseAdapter(position));
    }

    @Override
    public int getItemViewType(final int position) {
        // This base index is used only when the position turns out to be an item cell.
        final int sectionPosition = getPositionInBaseAdapter(position);

        if (mSections.containsValue(position)) {
            return VIEW_TYPE_SECTION_HEADER;
        } else if (mSpaces.contains(position)) {
            return VIEW_TYPE_SPACE;
        }

        // The shift by VIEW_TYPE_COUNT keeps base types clear of 0 and 1, which matches the count
        // returned by getViewTypeCount.
        return mBaseAdapter.getItemViewType(sectionPosition) + VIEW_TYPE_COUNT;
    }

    /**
     * Counts the headers and spaces strictly before the position and subtracts them. In the
     * example above, position 4 has A, the space and B before it, so it maps to 4-3=1. The result
     * is meaningful only for item cells.
     */
    public int getPositionInBaseAdapter(final int sectionPosition) {
        int offset = 0;
        for (final Map.Entry<S, Integer> entry : mSections.entrySet()) {
            if (entry.getValue() < sectionPosition) {
                offset++;
            }
        }

        for (final Integer integer : mSpaces) {
            if (integer < sectionPosition) {
                offset++;
            }
        }

        return sectionPosition - offset;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_SECTION_HEADER:
                return getSectionView(sectionForPosition(position), convertView, parent);
            case VIEW_TYPE_SPACE:
                return getSpaceView(convertView, parent);
            default:
                // Use base adapter view
                return mBaseAdapter.getView(getPositionInBaseAdapter(position), convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return mBaseAdapter.getViewTypeCount() + VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Header and space cells are never enabled, and every other position defers to the base
        // item it maps to.
        return !mSections.containsValue(position) ? !mSpaces.contains(position)
                && mBaseAdapter.isEnabled(getPositionInBaseAdapter(position)) : false;
    }

    @Override
    public void notifyDataSetChanged() {
        // The base adapter's change reaches the observer that rebuilds the sections, which then
        // notifies every observer registered on the wrapper.
        mBaseAdapter.notifyDataSetChanged();
        findSectionsAndSpace();
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }
}
