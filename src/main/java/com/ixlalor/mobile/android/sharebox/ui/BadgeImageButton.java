/*
 * Draws a rounded-rectangle badge over the image button's drawable, with optional white text
 * centred in it, but only after showBadge has been called. showBadge, hideBadge, setBadgeColor and
 * setBadgeText each update state and invalidate, so onDraw repaints with the new values. The badge
 * text size is found once by a growing search in adaptTextSize, then cached in mTextSize until the
 * text changes.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class BadgeImageButton extends AppCompatImageButton {
    /**
     * Starting size, in pixels, for the text-size search in adaptTextSize.
     */
    private static final int MIN_TEXT_SIZE = 8;

    private Paint mBadgePaint;
    private Paint mTextPaint;
    private RectF mBadgeBounds;
    private Rect mTextBounds;
    private int mBadgePadding;
    private int mBadgeColor = Color.RED;

    private float mRadius;

    private boolean mShowBadge;
    private String mBadgeText;
    /**
     * Cached text size. Any value of zero or below makes adaptTextSize search again; setBadgeText
     * sets it to -1.
     */
    private int mTextSize;
    private int mTextPadding;

    public BadgeImageButton(Context context) {
        super(context);
        mBadgeBounds = new RectF();
        mTextBounds = new Rect();
        init(context);
    }

    public BadgeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgeBounds = new RectF();
        mTextBounds = new Rect();
        init(context);
    }

    public BadgeImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBadgeBounds = new RectF();
        mTextBounds = new Rect();
        init(context);
    }

    /**
     * A positive cached size is applied as is. Otherwise sizes grow by one from MIN_TEXT_SIZE
     * until the measured text reaches the given width or height, and that first size is kept. For
     * example, if size 14 is the first whose height is at least the limit, mTextSize ends at 14.
     * The empty-bounds check stops the loop for text that measures as nothing. mTextBounds is
     * refreshed only during this search, and onDraw reads it to centre the text vertically.
     */
    private void adaptTextSize(float width, float height) {
        if (mTextSize > 0) {
            mTextPaint.setTextSize(mTextSize);
        } else {
            boolean finish = false;
            int textSize = MIN_TEXT_SIZE;
            while (!finish) {
                mTextSize = textSize;
                mTextPaint.setTextSize(textSize);
                mTextPaint.getTextBounds(mBadgeText, 0, mBadgeText.length(), mTextBounds);
                final int textHeight = mTextBounds.height();
                final int textWidth = mTextBounds.width();
                // The text may end up slightly larger than the limit, because the loop keeps the
                // first size that meets or exceeds it.
                if (textHeight >= height || textWidth >= width || mTextBounds.isEmpty()) {
                    finish = true;
                }
                textSize++;
            }
        }
    }

    private void init(Context context) {
        mBadgePadding = (int) UIUtils.dpToPixel(context, 2);
        mRadius = UIUtils.dpToPixel(context, 3);
        mTextPadding = (int) UIUtils.dpToPixel(context, 10);

        mBadgePaint = new Paint();
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setColor(mBadgeColor);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
    }

    public void hideBadge() {
        mShowBadge = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mShowBadge) {
            return;
        }

        Drawable d = getDrawable();

        if (d == null) {
            return;
        }

        Rect bounds = d.getBounds();
        int imageWidth = bounds.width();
        int imageHeight = bounds.height();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Assumes the drawable is centred in the view. For example, a 100-pixel-wide view with
        // drawable bounds 0..40 gives oLeft 30, left 50 and right 90, so the badge starts at the
        // image's centre and spans one image width.
        int oLeft = (viewWidth - bounds.right) / 2;
        int oTop = (viewHeight - bounds.bottom) / 2;

        int left = oLeft + bounds.width() / 2;
        int top = oTop + bounds.height() / 2;
        int right = left + imageWidth;
        // The badge height is 55% of the image height.
        int bottom = (int) (top + imageHeight * 0.55);

        // Clamps the badge inside the view with a 2dp margin when it would reach the right or
        // bottom edge.
        if (right >= viewWidth) {
            right = viewWidth - mBadgePadding;
        }

        if (bottom >= viewHeight) {
            bottom = viewHeight - mBadgePadding;
        }

        mBadgeBounds.set(left, top, right, bottom);

        canvas.drawRoundRect(mBadgeBounds, mRadius, mRadius, mBadgePaint);

        if (!TextUtils.isEmpty(mBadgeText)) {
            final Paint.Align displayTextAlign = Paint.Align.CENTER;
            mTextPaint.setTextAlign(displayTextAlign);

            // mTextPadding (10dp) is removed from the full width and height, not from each side.
            final float textWidth = mBadgeBounds.width() - mTextPadding;
            final float textHeight = mBadgeBounds.height() - mTextPadding;

            adaptTextSize(textWidth, textHeight);

            float x = mBadgeBounds.centerX();
            float y = mBadgeBounds.centerY();
            // mTextBounds.top is negative because it lies above the baseline. Subtracting it and
            // then half the text height puts the text's vertical middle on the badge centre.
            y = y - mTextBounds.top - mTextBounds.height() / 2;
            canvas.drawText(mBadgeText, x, y, mTextPaint);

        }
    }

    public void setBadgeColor(int color) {
        mBadgeColor = color;
        mBadgePaint.setColor(mBadgeColor);
        invalidate();
    }

    public void setBadgeText(String text) {
        this.mBadgeText = text;
        mTextSize = -1;
        invalidate();
    }

    public void showBadge() {
        mShowBadge = true;
        invalidate();
    }
}
