package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of dots (its children, one per page): the dot of the current page is selected and shown
 * opaque, the others dimmed.
 */
public class PageIndicatorView extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.3f;

    public PageIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setSelection(0);
    }

    public void setSelection(final int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
    }
}
