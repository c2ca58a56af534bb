package com.ixlalor.mobile.android.sharebox.ui.ext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for grid and list cells. When neither dimension wraps its content, a new image
 * cannot change its size, so setting one skips the layout pass that ImageView would request.
 */
public class FastImageView extends AppCompatImageView {
    private boolean mBlockLayout;

    public FastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean hasContentIndependentSize() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT
                && params.height != ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mBlockLayout = hasContentIndependentSize();
        super.setImageDrawable(drawable);
        mBlockLayout = false;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBlockLayout = hasContentIndependentSize();
        super.setImageBitmap(bitmap);
        mBlockLayout = false;
    }

    @Override
    public void setImageResource(int resId) {
        mBlockLayout = hasContentIndependentSize();
        super.setImageResource(resId);
        mBlockLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!mBlockLayout) {
            super.requestLayout();
        }
    }
}
