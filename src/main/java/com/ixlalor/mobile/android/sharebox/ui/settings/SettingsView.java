/*
 * Serves as the base class for settings rows: a LinearLayout that draws a thin line along its
 * bottom edge, inset on both sides by the settings item padding. Subclasses inherit this drawing
 * and add only their own children, background and padding.
 */
package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlalor.mobile.android.sharebox.R;

public class SettingsView extends LinearLayout {

    /**
     * Stroke width in pixels, shared with SettingsSectionView for its section lines.
     */
    public static final float BORDER_WIDTH = 1f;

    private Paint             mBorderPaint;
    private int               mBorderPadding;

    public SettingsView(Context context) {
        super(context);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final Resources res = getContext().getResources();
        // The same padding insets the bottom line at both ends. With 16 px padding on a 400 px
        // wide row, the line runs from x 16 to 384 at y = height - 1.
        mBorderPadding = res.getDimensionPixelSize(R.dimen.settings_item_padding);

        // Without this, a LinearLayout with no background would skip onDraw and the border would
        // not appear.
        setWillNotDraw(false);
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH);
        mBorderPaint.setColor(getContext().getResources().getColor(R.color.settings_border));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw bottom border
        canvas.drawLine(mBorderPadding, getHeight() - mBorderPaint.getStrokeWidth(), getWidth() - mBorderPadding, getHeight()
                - mBorderPaint.getStrokeWidth(), mBorderPaint);
    }

}
