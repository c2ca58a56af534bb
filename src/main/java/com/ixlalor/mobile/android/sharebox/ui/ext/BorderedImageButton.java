/*
 * Image button that draws the shared thin border over its content, using the paint and drawing
 * helpers of BorderedImageView.
 */
package com.ixlalor.mobile.android.sharebox.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button framed by the same thin border as {@link BorderedImageView}.
 */
public class BorderedImageButton extends AppCompatImageButton {
    private final Paint mBorderPaint;

    public BorderedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built once here: border colour, and a stroke of at least 1 px scaled by density.
        mBorderPaint = BorderedImageView.newBorderPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the border sits on top of the image.
        BorderedImageView.drawBorder(canvas, getWidth(), getHeight(), mBorderPaint);
    }
}
