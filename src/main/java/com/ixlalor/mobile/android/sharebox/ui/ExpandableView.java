package com.ixlalor.mobile.android.sharebox.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * Vertical layout with a title handle on top of its content (the children given in the layout).
 * A tap on the handle expands or collapses the content with an animation and tells the
 * OnToggleListener. setExpanded only sets the state; the content follows it at the next toggle,
 * animated on a tap, or at once with toggleNoAnimation.
 */
public class ExpandableView extends LinearLayout {

    public interface OnToggleListener {
        void onToggle(boolean isExpanded);
    }

    private final TextView mHandle;
    private boolean mExpanded = true;
    private OnToggleListener mOnToggleListener;
    private ValueAnimator mAnimator;
    /**
     * Layout height to put back when an animation ends; null while no animation has changed it.
     */
    private Integer mLayoutHeight;

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Added before the inflater adds the layout's children, so the handle stays first.
        mHandle = new AppCompatTextView(context);
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, value, true)) {
            TextViewCompat.setTextAppearance(mHandle, value.resourceId);
        }
        final int padding = (int) UIUtils.dpToPixel(context, 8);
        mHandle.setPadding(padding, padding, padding, padding);
        mHandle.setOnClickListener(v -> {
            mExpanded = !mExpanded;
            applyState(true);
            if (mOnToggleListener != null) {
                mOnToggleListener.onToggle(mExpanded);
            }
        });
        addView(mHandle, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public void setHandleTitle(CharSequence title) {
        mHandle.setText(title);
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        mOnToggleListener = onToggleListener;
    }

    /**
     * Shows or hides the content to match the state, without animation and without telling the
     * listener.
     */
    public void toggleNoAnimation() {
        applyState(false);
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != mHandle) {
                child.setVisibility(visibility);
            }
        }
    }

    private void applyState(boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        final boolean expand = mExpanded;
        final int startHeight = getHeight();
        setContentVisibility(VISIBLE);
        if (!animate || startHeight == 0 || getLayoutParams() == null) {
            setContentVisibility(expand ? VISIBLE : GONE);
            restoreLayoutHeight();
            return;
        }
        if (mLayoutHeight == null) {
            mLayoutHeight = getLayoutParams().height;
        }

        final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int endHeight = expand ? getMeasuredHeight() : mHandle.getMeasuredHeight()
                + getPaddingTop() + getPaddingBottom();

        mAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        mAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        mAnimator.addUpdateListener(animation -> setHeight((Integer) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    setContentVisibility(expand ? VISIBLE : GONE);
                    restoreLayoutHeight();
                    mAnimator = null;
                }
            }
        });
        mAnimator.start();
    }

    private void restoreLayoutHeight() {
        if (mLayoutHeight != null) {
            setHeight(mLayoutHeight);
            mLayoutHeight = null;
        }
    }

    private void setHeight(int height) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
