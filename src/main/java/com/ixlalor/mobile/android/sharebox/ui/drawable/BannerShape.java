package com.ixlalor.mobile.android.sharebox.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Corner ribbon: a band of the given width across the top-right corner at 45 degrees, with the
 * text centred along it. Everything outside the band stays transparent.
 */
public class BannerShape extends Drawable {
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBannerWidth;
    private final String mText;
    private final Rect mTextBounds = new Rect();

    private BannerShape(int backgroundColor, int textColor, int bannerWidth, String text) {
        mBandPaint.setColor(backgroundColor);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mBannerWidth = bannerWidth;
        mText = text != null ? text : "";
    }

    /**
     * @param bannerWidth width of the band in pixels
     */
    public static Drawable build(int backgroundColor, int textColor, int bannerWidth, String text) {
        return new BannerShape(backgroundColor, textColor, bannerWidth, text);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        final float side = Math.min(bounds.width(), bounds.height());
        if (side <= 0 || mBannerWidth <= 0) {
            return;
        }
        // The band's centre line joins (right - offset, top) and (right, top + offset).
        final float offset = side / 2f + mBannerWidth / 2f;
        final float centerX = bounds.right - offset / 2f;
        final float centerY = bounds.top + offset / 2f;
        final float length = (float) (offset * Math.sqrt(2)) + 2 * mBannerWidth;

        canvas.save();
        canvas.clipRect(bounds);
        canvas.rotate(45, centerX, centerY);
        canvas.drawRect(centerX - length / 2f, centerY - mBannerWidth / 2f,
                centerX + length / 2f, centerY + mBannerWidth / 2f, mBandPaint);

        // Text as large as the band allows, shrunk to fit the part of the band inside the bounds.
        mTextPaint.setTextSize(mBannerWidth * 0.6f);
        final float visibleLength = (float) (offset * Math.sqrt(2)) - mBannerWidth;
        final float textWidth = mTextPaint.measureText(mText);
        if (textWidth > visibleLength && textWidth > 0) {
            mTextPaint.setTextSize(mTextPaint.getTextSize() * visibleLength / textWidth);
        }
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        canvas.drawText(mText, centerX, centerY + mTextBounds.height() / 2f, mTextPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mBandPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mBandPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
