/*
 * Swipe-to-refresh layout that, once a list is given through setView, decides whether the list can
 * still scroll up by reading that list's position. Without a list, it uses the default check on
 * its child.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class HackySwipeRefreshLayout extends SwipeRefreshLayout {
    private AbsListView view;

    public HackySwipeRefreshLayout(final Context context) {
        super(context);
    }

    public HackySwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        if (view != null) {
            // The list can be empty, so make sure a first child exists before reading its position
            return view.getChildCount() > 0 && (view.getFirstVisiblePosition() > 0 || view.getChildAt(0).getTop() < 0);
        } else {
            return super.canChildScrollUp();
        }
    }

    /**
     * Passing null restores the default child check.
     */
    public void setView(final AbsListView view) {
        this.view = view;
    }
}
