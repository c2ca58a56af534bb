/*
 * View group that shows up to four image files as a mosaic of centre-cropped ImageViews.
 * setImagePaths replaces the children and requests layout. onLayout then splits the area by count:
 * one image fills it, two take the left and right halves, three use the left half plus two right
 * quarters, and four or more use quadrants.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class MosaicView extends ViewGroup {
    private ImageView[] mImageViews;

    public MosaicView(Context context) {
        super(context);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MosaicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = r - l;
        int viewHeight = b - t;
        // Nothing is placed before setImagePaths has been called, or when it was called with no
        // paths.
        if (mImageViews == null || mImageViews.length == 0) {
            return;
        }
        switch (mImageViews.length) {
            case 1: {
                mImageViews[0].layout(0, 0, viewWidth, viewHeight);
                break;
            }
            case 2: {
                mImageViews[0].layout(0, 0, viewWidth / 2, viewHeight);
                mImageViews[1].layout(viewWidth / 2, 0, viewWidth, viewHeight);
                break;
            }
            case 3: {
                mImageViews[0].layout(0, 0, viewWidth / 2, viewHeight);

                mImageViews[1].layout(viewWidth / 2, 0, viewWidth, viewHeight / 2);
                mImageViews[2].layout(viewWidth / 2, viewHeight / 2, viewWidth, viewHeight);
                break;
            }
            // Reached only with exactly four views because of the cap in setImagePaths. The order
            // is top-left, top-right, bottom-right, bottom-left; a 200x100 view gives four 100x50
            // cells.
            default: {
                mImageViews[0].layout(0, 0, viewWidth / 2, viewHeight / 2);
                mImageViews[1].layout(viewWidth / 2, 0, viewWidth, viewHeight / 2);
                mImageViews[2].layout(viewWidth / 2, viewHeight / 2, viewWidth, viewHeight);
                mImageViews[3].layout(0, viewHeight / 2, viewWidth / 2, viewHeight);
                break;
            }
        }
    }

    public void setImagePaths(String... imagePaths) {
        removeAllViews();

        // Caps the count at four so the layout branches never index past 3; extra paths are
        // ignored.
        mImageViews = new ImageView[Math.min(4, imagePaths.length)];

        for (int i = 0; i < mImageViews.length; i++) {
            ImageView iv = new ImageView(getContext());
            mImageViews[i] = iv;
            // Each path is treated as a local file and loaded through a file URI.
            iv.setImageURI(Uri.fromFile(new File(imagePaths[i])));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            addView(mImageViews[i]);
        }

        invalidate();
        // Requests a new layout so onLayout places the new set of children.
        requestLayout();
    }
}
