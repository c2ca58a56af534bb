/*
 * Stand-in for the two-way grid widget library that this app was written against, which no
 * registry serves; written from the app's calls.
 */
package com.jess.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListAdapter;

import java.util.Arrays;

/**
 * Grid of the adapter's views that scrolls vertically (items fill rows of columns) or
 * horizontally (items fill columns of rows, top to bottom). Across the scroll axis the cells follow
 * the column (or row) count, size, spacing and stretch mode like a GridView's columns; along it,
 * each row (or column) takes the requested row height (or column width), else its tallest (widest)
 * child. Only the views on screen are attached; the others are kept for reuse.
 *
 * <p>Layout attributes: {@code android:orientation}, {@code android:rowCount} (rows),
 * {@code android:rowHeight}, {@code android:horizontalSpacing}, {@code android:verticalSpacing}.
 */
public class TwoWayGridView extends TwoWayAbsListView {
    private static final int AUTO_FIT = -1;
    private static final int NO_STRETCH = 0;
    private static final int STRETCH_COLUMN_WIDTH = 2;

    private static final int NOT_AT_END = Integer.MIN_VALUE;

    private ListAdapter mAdapter;
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    private int mNumColumns = AUTO_FIT;
    private int mNumRows = AUTO_FIT;
    private int mRequestedColumnWidth;
    private int mRequestedRowHeight;
    private int mRequestedHorizontalSpacing;
    private int mRequestedVerticalSpacing;
    private int mStretchMode = STRETCH_COLUMN_WIDTH;

    /** Cells across the scroll axis, their size and the space between them. */
    private int mCellsPerLine;
    private int mCellSize;
    private int mCellSpacing;
    /** Row height in use: the computed one in a horizontal grid, the requested one otherwise. */
    private int mRowHeight;

    /** First line (row or column) on screen and how many pixels of it are scrolled out. */
    private int mFirstLine;
    private int mFirstOffset;
    private int mPendingSelection = -1;
    private boolean mDataChanged;
    private boolean mInLayout;
    private final SparseIntArray mLineSizes = new SparseIntArray();
    /** Views by position: those on screen, and during a layout those obtained by it. */
    private SparseArray<View> mViews = new SparseArray<View>();
    private SparseArray<View> mVisibleViews = new SparseArray<View>();

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final int[] attributes = { android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing,
                android.R.attr.rowHeight, android.R.attr.rowCount };
        Arrays.sort(attributes);
        final TypedArray a = context.obtainStyledAttributes(attrs, attributes, defStyleAttr, 0);
        mRequestedHorizontalSpacing = a.getDimensionPixelOffset(
                Arrays.binarySearch(attributes, android.R.attr.horizontalSpacing), 0);
        mRequestedVerticalSpacing = a.getDimensionPixelOffset(
                Arrays.binarySearch(attributes, android.R.attr.verticalSpacing), 0);
        mRequestedRowHeight = a.getDimensionPixelOffset(Arrays.binarySearch(attributes, android.R.attr.rowHeight), 0);
        mNumRows = a.getInt(Arrays.binarySearch(attributes, android.R.attr.rowCount), AUTO_FIT);
        a.recycle();
        mRowHeight = mRequestedRowHeight;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        for (int i = 0; i < mViews.size(); i++) {
            addScrapView(mViews.valueAt(i));
        }
        mViews.clear();
        removeAllViewsInLayout();
        clearScrapViews();
        mAdapter = adapter;
        mFirstLine = 0;
        mFirstOffset = 0;
        mPendingSelection = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        onDataChanged();
    }

    private void onDataChanged() {
        mDataChanged = true;
        mLineSizes.clear();
        updateEmptyStatus(mAdapter == null || mAdapter.isEmpty());
        requestLayout();
        invalidate();
    }

    public void setNumColumns(int numColumns) {
        if (numColumns != mNumColumns) {
            mNumColumns = numColumns;
            geometryChanged();
        }
    }

    public void setNumRows(int numRows) {
        if (numRows != mNumRows) {
            mNumRows = numRows;
            geometryChanged();
        }
    }

    public void setColumnWidth(int columnWidth) {
        if (columnWidth != mRequestedColumnWidth) {
            mRequestedColumnWidth = columnWidth;
            geometryChanged();
        }
    }

    public void setRowHeight(int rowHeight) {
        if (rowHeight != mRequestedRowHeight) {
            mRequestedRowHeight = rowHeight;
            geometryChanged();
        }
    }

    /**
     * The height of a row: computed from the grid's height in a horizontal grid (0 before its
     * first measure), the requested one in a vertical grid.
     */
    public int getRowHeight() {
        return mScrollHorizontally ? mRowHeight : mRequestedRowHeight;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != mRequestedHorizontalSpacing) {
            mRequestedHorizontalSpacing = horizontalSpacing;
            geometryChanged();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (verticalSpacing != mRequestedVerticalSpacing) {
            mRequestedVerticalSpacing = verticalSpacing;
            geometryChanged();
        }
    }

    /**
     * 0: the cells keep their requested size; 2 (the default): they share the space left over.
     * It applies to the rows of a horizontal grid.
     */
    public void setStretchMode(int stretchMode) {
        if (stretchMode != mStretchMode) {
            mStretchMode = stretchMode;
            geometryChanged();
        }
    }

    private void geometryChanged() {
        mLineSizes.clear();
        requestLayout();
    }

    /**
     * Scrolls so that the item at this position starts the grid.
     */
    public void setSelection(int position) {
        mPendingSelection = Math.max(0, position);
        requestLayout();
    }

    /**
     * Scrolls with an animation until the item at this position is on screen.
     */
    public void smoothScrollToPosition(int position) {
        final int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0 || mCellsPerLine <= 0) {
            return;
        }
        final int line = Math.min(Math.max(0, position), count - 1) / mCellsPerLine;
        final int spacing = mainSpacing();
        int distance;
        if (line < mFirstLine || (line == mFirstLine && mFirstOffset > 0)) {
            distance = -mFirstOffset;
            for (int l = line; l < mFirstLine; l++) {
                distance -= estimatedLineSize(l) + spacing;
            }
        } else {
            int end = -mFirstOffset;
            for (int l = mFirstLine; l <= line; l++) {
                end += estimatedLineSize(l) + (l < line ? spacing : 0);
            }
            distance = end - mainSize();
            if (distance <= 0) {
                return;
            }
        }
        smoothScrollBy(distance);
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        final int available = mScrollHorizontally
                ? getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                : getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        determineCells(Math.max(0, available));
    }

    /**
     * Works out the cells across the scroll axis as a GridView does for its columns.
     */
    private void determineCells(int available) {
        final int requestedCount = mScrollHorizontally ? mNumRows : mNumColumns;
        final int requestedSize = Math.max(0, mScrollHorizontally ? mRequestedRowHeight : mRequestedColumnWidth);
        final int spacing = mScrollHorizontally ? mRequestedVerticalSpacing : mRequestedHorizontalSpacing;
        int count = requestedCount;
        if (count == AUTO_FIT) {
            count = requestedSize > 0 ? (available + spacing) / (requestedSize + spacing) : 2;
        }
        count = Math.max(1, count);
        int size = requestedSize;
        // Without a requested size there is nothing to keep, so the cells share the space.
        if (requestedSize <= 0 || mStretchMode != NO_STRETCH) {
            size = requestedSize + (available - count * requestedSize - (count - 1) * spacing) / count;
        }
        size = Math.max(0, size);
        if (count != mCellsPerLine || size != mCellSize || spacing != mCellSpacing) {
            mLineSizes.clear();
            if (count != mCellsPerLine && mCellsPerLine > 0) {
                // Keep the first item on screen when the number of cells per line changes.
                mFirstLine = mFirstLine * mCellsPerLine / count;
                mFirstOffset = 0;
            }
        }
        mCellsPerLine = count;
        mCellSize = size;
        mCellSpacing = spacing;
        if (mScrollHorizontally) {
            mRowHeight = size;
        }
    }

    private int mainSpacing() {
        return mScrollHorizontally ? mRequestedHorizontalSpacing : mRequestedVerticalSpacing;
    }

    private int requestedLineSize() {
        return mScrollHorizontally ? mRequestedColumnWidth : mRequestedRowHeight;
    }

    private int mainSize() {
        return mScrollHorizontally ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int estimatedLineSize(int line) {
        final int known = mLineSizes.get(line, -1);
        if (known >= 0) {
            return known;
        }
        return requestedLineSize() > 0 ? requestedLineSize() : mCellSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    @Override
    boolean trackMotionScroll(int delta) {
        if (mAdapter == null || mAdapter.isEmpty() || mCellsPerLine <= 0) {
            return false;
        }
        final int firstLine = mFirstLine;
        final int firstOffset = mFirstOffset;
        mFirstOffset += delta;
        layoutChildren();
        invalidate();
        return mFirstLine != firstLine || mFirstOffset != firstOffset;
    }

    private void layoutChildren() {
        if (mCellsPerLine <= 0) {
            return;
        }
        mInLayout = true;
        try {
            if (mDataChanged) {
                // Every view is bound again, each reusing a kept view of its type.
                for (int i = 0; i < mViews.size(); i++) {
                    final View view = mViews.valueAt(i);
                    if (view.getParent() == this) {
                        removeViewInLayout(view);
                    }
                    addScrapView(view);
                }
                mViews.clear();
                mDataChanged = false;
            }
            final int count = mAdapter == null ? 0 : mAdapter.getCount();
            mVisibleViews.clear();
            if (count > 0) {
                final int lineCount = (count + mCellsPerLine - 1) / mCellsPerLine;
                if (mPendingSelection >= 0) {
                    mFirstLine = Math.min(mPendingSelection, count - 1) / mCellsPerLine;
                    mFirstOffset = 0;
                    mPendingSelection = -1;
                }
                normalize(lineCount, count);
                final int contentEnd = fill(lineCount, count);
                final int gap = mainSize() - contentEnd;
                if (contentEnd != NOT_AT_END && gap > 0 && (mFirstLine > 0 || mFirstOffset > 0)) {
                    // The last line ends before the end of the grid: scroll back to fill it.
                    mFirstOffset -= gap;
                    normalize(lineCount, count);
                    mVisibleViews.clear();
                    fill(lineCount, count);
                }
            }
            // Views off screen are detached and kept for reuse.
            for (int i = 0; i < mViews.size(); i++) {
                final View view = mViews.valueAt(i);
                if (mVisibleViews.get(mViews.keyAt(i)) != view) {
                    if (view.getParent() == this) {
                        removeViewInLayout(view);
                    }
                    addScrapView(view);
                }
            }
            final SparseArray<View> visible = mVisibleViews;
            mVisibleViews = mViews;
            mViews = visible;
            mVisibleViews.clear();
        } finally {
            mInLayout = false;
        }
    }

    /**
     * Brings mFirstOffset within the first line, moving mFirstLine as needed, and stops at the
     * first line.
     */
    private void normalize(int lineCount, int count) {
        final int spacing = mainSpacing();
        if (mFirstLine >= lineCount) {
            mFirstLine = lineCount - 1;
            mFirstOffset = 0;
        }
        while (mFirstOffset < 0 && mFirstLine > 0) {
            mFirstLine--;
            mFirstOffset += measureLine(mFirstLine, count) + spacing;
        }
        if (mFirstOffset < 0) {
            mFirstOffset = 0;
        }
        while (mFirstLine < lineCount - 1) {
            final int size = measureLine(mFirstLine, count) + spacing;
            if (mFirstOffset < size) {
                break;
            }
            mFirstOffset -= size;
            mFirstLine++;
        }
    }

    /**
     * Lays out the lines on screen. Returns where the last line ends when it is laid out, else
     * NOT_AT_END.
     */
    private int fill(int lineCount, int count) {
        final int spacing = mainSpacing();
        final int mainStart = mScrollHorizontally ? getPaddingLeft() : getPaddingTop();
        final int mainEnd = mainStart + mainSize();
        final int crossStart = mScrollHorizontally ? getPaddingTop() : getPaddingLeft();
        int position = mainStart - mFirstOffset;
        int line = mFirstLine;
        while (line < lineCount && position < mainEnd) {
            final int size = measureLine(line, count);
            final int first = line * mCellsPerLine;
            final int last = Math.min(count, first + mCellsPerLine);
            for (int p = first; p < last; p++) {
                final View child = viewFor(p);
                final int cross = crossStart + (p - first) * (mCellSize + mCellSpacing);
                final int left = mScrollHorizontally ? position : cross;
                final int top = mScrollHorizontally ? cross : position;
                if (child.getParent() == null) {
                    addViewInLayout(child, -1, child.getLayoutParams(), true);
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                mVisibleViews.put(p, child);
            }
            position += size + spacing;
            line++;
        }
        return line >= lineCount ? position - spacing - mainStart : NOT_AT_END;
    }

    private View viewFor(int position) {
        View child = mViews.get(position);
        if (child == null) {
            child = obtainView(position);
            mViews.put(position, child);
        }
        return child;
    }

    /**
     * Measures the views of a line and returns its size along the scroll axis.
     */
    private int measureLine(int line, int count) {
        final int requested = requestedLineSize();
        int size = Math.max(0, requested);
        final int first = line * mCellsPerLine;
        final int last = Math.min(count, first + mCellsPerLine);
        for (int p = first; p < last; p++) {
            final View child = viewFor(p);
            measureCell(child, requested);
            if (requested <= 0) {
                size = Math.max(size, mScrollHorizontally ? child.getMeasuredWidth() : child.getMeasuredHeight());
            }
        }
        mLineSizes.put(line, size);
        return size;
    }

    private void measureCell(View child, int requested) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final int crossParam = mScrollHorizontally ? lp.height : lp.width;
        final int mainParam = mScrollHorizontally ? lp.width : lp.height;
        final int crossSpec = MeasureSpec.makeMeasureSpec(crossParam >= 0 ? crossParam : mCellSize,
                MeasureSpec.EXACTLY);
        final int mainSpec;
        if (mainParam >= 0) {
            mainSpec = MeasureSpec.makeMeasureSpec(mainParam, MeasureSpec.EXACTLY);
        } else if (requested > 0) {
            mainSpec = MeasureSpec.makeMeasureSpec(requested,
                    mainParam == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        } else {
            mainSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        if (mScrollHorizontally) {
            child.measure(mainSpec, crossSpec);
        } else {
            child.measure(crossSpec, mainSpec);
        }
    }
}
