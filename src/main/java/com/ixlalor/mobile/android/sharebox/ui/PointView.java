/*
 * Draws one filled, anti-aliased circle centered in the view's bounds, with the radius and color
 * read from XML attributes. When measured, the view asks for a square whose side is twice the
 * radius, unless the parent fixes the size or caps it lower.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * Paint a colored point.
 */
public class PointView extends View {

    /**
     * Radius in pixels. The default of 10 also applies when the attribute is absent.
     */
    private int mPointRadius = 10;
    private int mPointColor = Color.BLACK;
    private Paint mPaint;

    public PointView(final Context context) {
        this(context, null);
    }

    public PointView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read before the paint is created, because the paint copies
        // mPointColor once and is not updated later.
        readStyleParameters(context, attrs);

        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(mPointColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    private void readStyleParameters(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PointView);

        try {
            // Index 1 of the styleable holds the radius and index 0 holds the color.
            mPointRadius = a.getDimensionPixelSize(1, 10);
            mPointColor = a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The circle is not scaled to fit, so an exact size smaller than the diameter cuts off its
        // edges at the bounds.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mPointRadius, mPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        final int width = mPointRadius * 2;
        final int height = mPointRadius * 2;

        final int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        final int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        final int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        final int specSizeH = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED keeps the desired size. Example: radius 10 wants 20; AT_MOST 15 gives 15,
        // and EXACTLY 40 gives 40 with the circle still of radius 10 at the center.
        int setWidth = width;
        int setHeight = height;

        if (specModeW == MeasureSpec.EXACTLY) {
            // Must be this size
            setWidth = specSizeW;
        } else if (specModeW == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            setWidth = Math.min(width, specSizeW);
        }

        if (specModeH == MeasureSpec.EXACTLY) {
            // Must be this size
            setHeight = specSizeH;
        } else if (specModeH == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            setHeight = Math.min(height, specSizeH);
        }

        setMeasuredDimension(setWidth, setHeight);
    }
}
