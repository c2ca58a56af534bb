package com.ixlalor.mobile.android.sharebox.ui.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Linear layout that takes the touches meant for its children while it is clickable, so a tap
 * anywhere on it reaches its own click listener and its pressed state.
 */
public class ClickableLinearLayout extends LinearLayout {

    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isClickable() || super.onInterceptTouchEvent(ev);
    }
}
