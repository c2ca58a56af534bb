package com.ixlalor.mobile.android.sharebox.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view framed by a thin border drawn over its edges.
 */
public class BorderedImageView extends AppCompatImageView {
    private static final int BORDER_COLOR = 0xFFCCCCCC;

    private final Paint mBorderPaint;

    public BorderedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint = newBorderPaint(context);
    }

    static Paint newBorderPaint(Context context) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(BORDER_COLOR);
        paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        return paint;
    }

    /**
     * The stroke is inset by half its width so all of it lies inside the view.
     */
    static void drawBorder(Canvas canvas, int width, int height, Paint paint) {
        final float inset = paint.getStrokeWidth() / 2f;
        canvas.drawRect(inset, inset, width - inset, height - inset, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas, getWidth(), getHeight(), mBorderPaint);
    }
}
