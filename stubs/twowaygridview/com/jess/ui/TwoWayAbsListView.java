/*
 * Stand-in for the two-way grid widget library that this app was written against, which no
 * registry serves; written from the app's calls.
 */
package com.jess.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Scrolling part of the grid: it scrolls along one axis, chosen by {@code android:orientation}
 * ({@code horizontal}, or {@code vertical} by default), by drag, fling or {@link #smoothScrollBy},
 * turns taps and long presses on a child into item clicks, and keeps the views scrolled out of
 * sight for reuse by the adapter.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

    /**
     * Told when a child view leaves the screen and is kept for reuse.
     */
    public interface RecyclerListener {
        void onMovedToScrapHeap(View view);
    }

    /**
     * Layout parameters of the grid's children; a size set here overrides the grid's cell size.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;
        int position;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    final boolean mScrollHorizontally;
    private RecyclerListener mRecyclerListener;
    private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownMotion;
    private float mLastMotion;
    private boolean mIsBeingDragged;
    private int mLastScrollerPosition;
    private View mMotionView;
    private int mMotionPosition;
    private boolean mLongPressHandled;

    private final Runnable mLongPressCheck = new Runnable() {
        @Override
        public void run() {
            final ListAdapter adapter = getAdapter();
            if (mMotionView != null && !mIsBeingDragged && adapter != null && mMotionPosition < adapter.getCount()) {
                mLongPressHandled = performItemLongClick(mMotionView, mMotionPosition,
                        adapter.getItemId(mMotionPosition));
                if (mLongPressHandled) {
                    mMotionView.setPressed(false);
                }
            }
        }
    };

    public TwoWayAbsListView(Context context) {
        this(context, null);
    }

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The axis is read here from android:orientation. The TwoWayGridView library instead takes
        // it from its own scrollDirectionPortrait and scrollDirectionLandscape attributes, and
        // picks one of them by the screen's current orientation.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation },
                defStyleAttr, 0);
        // android:orientation is an enum: horizontal = 0, vertical = 1.
        mScrollHorizontally = a.getInt(0, 1) == 0;
        a.recycle();
        mScroller = new OverScroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setRecyclerListener(RecyclerListener listener) {
        mRecyclerListener = listener;
    }

    /**
     * Moves the content by delta pixels along the scroll axis (positive shows later items).
     * Returns false when it could not move.
     */
    abstract boolean trackMotionScroll(int delta);

    /**
     * Scrolls by distance pixels with an animation.
     */
    void smoothScrollBy(int distance) {
        mScroller.forceFinished(true);
        mLastScrollerPosition = 0;
        mScroller.startScroll(0, 0, distance, 0);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            final int position = mScroller.getCurrX();
            final int delta = position - mLastScrollerPosition;
            mLastScrollerPosition = position;
            if (delta != 0 && !trackMotionScroll(delta)) {
                mScroller.forceFinished(true);
                return;
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * The adapter's view for this position, given a kept view of the same type to reuse.
     */
    View obtainView(int position) {
        final ListAdapter adapter = getAdapter();
        final int viewType = adapter.getItemViewType(position);
        View scrap = null;
        if (viewType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
            final ArrayList<View> scraps = mScrapViews.get(viewType);
            if (scraps != null && !scraps.isEmpty()) {
                scrap = scraps.remove(scraps.size() - 1);
            }
        }
        final View child = adapter.getView(position, scrap, this);
        if (scrap != null && child != scrap) {
            mScrapViews.get(viewType).add(scrap);
        }
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        final LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else {
            lp = params == null ? generateDefaultLayoutParams() : new LayoutParams(params);
            child.setLayoutParams(lp);
        }
        lp.viewType = viewType;
        lp.position = position;
        return child;
    }

    /**
     * Keeps a view that left the screen for reuse, and tells the recycler listener.
     */
    void addScrapView(View child) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.viewType == Adapter.IGNORE_ITEM_VIEW_TYPE) {
            return;
        }
        ArrayList<View> scraps = mScrapViews.get(lp.viewType);
        if (scraps == null) {
            scraps = new ArrayList<View>();
            mScrapViews.put(lp.viewType, scraps);
        }
        scraps.add(child);
        if (mRecyclerListener != null) {
            mRecyclerListener.onMovedToScrapHeap(child);
        }
    }

    void clearScrapViews() {
        mScrapViews.clear();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return mScrollHorizontally ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    private float motion(MotionEvent ev) {
        return mScrollHorizontally ? ev.getX() : ev.getY();
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startDrag(MotionEvent ev) {
        mIsBeingDragged = true;
        mLastMotion = motion(ev);
        cancelMotionView();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void cancelMotionView() {
        removeCallbacks(mLongPressCheck);
        if (mMotionView != null) {
            mMotionView.setPressed(false);
            mMotionView = null;
        }
    }

    private void endTouch() {
        cancelMotionView();
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private View childAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev);
                mDownMotion = motion(ev);
                mLastMotion = mDownMotion;
                // A touch during a fling catches the content and drags it.
                mIsBeingDragged = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!mIsBeingDragged && Math.abs(motion(ev) - mDownMotion) > mTouchSlop) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownMotion = motion(ev);
                mLastMotion = mDownMotion;
                mIsBeingDragged = !mScroller.isFinished();
                mScroller.forceFinished(true);
                mLongPressHandled = false;
                final ListAdapter adapter = getAdapter();
                final View child = mIsBeingDragged || adapter == null ? null : childAt(ev.getX(), ev.getY());
                if (child != null) {
                    final int position = ((LayoutParams) child.getLayoutParams()).position;
                    if (position < adapter.getCount() && adapter.isEnabled(position)) {
                        mMotionView = child;
                        mMotionPosition = position;
                        // The child shows as pressed as soon as the finger goes down. The library,
                        // like Android's AbsListView that it derives from, waits for the tap
                        // timeout before pressing the child, so a quick drag there does not flash
                        // the pressed state.
                        child.setPressed(true);
                        postDelayed(mLongPressCheck, ViewConfiguration.getLongPressTimeout());
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(motion(ev) - mDownMotion) > mTouchSlop) {
                    startDrag(ev);
                }
                if (mIsBeingDragged) {
                    final int delta = (int) (mLastMotion - motion(ev));
                    if (delta != 0) {
                        mLastMotion -= delta;
                        trackMotionScroll(delta);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final int velocity = (int) (mScrollHorizontally ? mVelocityTracker.getXVelocity()
                            : mVelocityTracker.getYVelocity());
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        mLastScrollerPosition = 0;
                        mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else if (mMotionView != null && !mLongPressHandled) {
                    final View view = mMotionView;
                    final int position = mMotionPosition;
                    final ListAdapter adapter = getAdapter();
                    if (adapter != null && position < adapter.getCount()) {
                        performItemClick(view, position, adapter.getItemId(position));
                    }
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return true;
        }
    }
}
