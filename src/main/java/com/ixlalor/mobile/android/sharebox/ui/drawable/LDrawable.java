package com.ixlalor.mobile.android.sharebox.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tree connector shaped like an L: a line from the top centre down to the vertical centre, then
 * to the right edge. Marks an option that depends on the one drawn above it.
 */
public class LDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /**
     * @param strokeWidth line width in pixels
     */
    public LDrawable(int color, int strokeWidth) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(1, strokeWidth));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        final float centerX = bounds.exactCenterX();
        final float centerY = bounds.exactCenterY();
        mPath.reset();
        mPath.moveTo(centerX, bounds.top);
        mPath.lineTo(centerX, centerY);
        mPath.lineTo(bounds.right, centerY);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
