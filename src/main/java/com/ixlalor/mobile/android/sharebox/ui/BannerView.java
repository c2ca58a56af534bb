/*
 * Plain view whose background is a BannerShape drawable built from the cloud colour, white, a
 * banner width and the NEW_ALBUM string. The width defaults to 30 pixels. When attributes are
 * supplied, readStyleParameters runs before init, so the drawable is built with the styled width.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.drawable.BannerShape;

public class BannerView extends View {

    private int bannerWidth = 30;

    public BannerView(final Context context) {
        super(context);
        init();
    }

    public BannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readStyleParameters(context, attrs);
        init();
    }

    public BannerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readStyleParameters(context, attrs);
        init();
    }

    private void init() {
        final Drawable shape = BannerShape.build(getResources().getColor(R.color.cloud), Color.WHITE, bannerWidth, getContext()
                .getString(R.string.NEW_ALBUM));
        setBackground(shape);
    }

    private void readStyleParameters(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
        try {
            // Reads index 0 of the BannerView styleable and falls back to 30 pixels when it is
            // unset. The finally block recycles the TypedArray even if reading throws.
            bannerWidth = a.getDimensionPixelSize(0, 30);
        } finally {
            a.recycle();
        }
    }
}
