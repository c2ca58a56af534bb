/*
 * Paints a note card: a filled body whose bottom-right corner is cut on a diagonal and covered by
 * a translucent folded "hem", a gradient shadow strip under the body, and a slanted shadow under
 * the fold. The geometry is recomputed on every draw from the canvas clip bounds, and the shared
 * Path and Rect are reused for each shape. The two gradient shaders are cached and cleared
 * whenever the drawable's bounds change.
 */
package com.ixlalor.mobile.android.sharebox.activity.note;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class NoteBgDrawable extends Drawable {

    private final int mShadowHeight;

    private final int mDiagShadowHeight;

    private Paint mBgPaint;

    private Paint mDebugPaint;

    private Paint mHemPaint;

    private Paint mBgShadowPaint;

    private Paint mHemShadowPaint;

    private Path mPath;

    private Rect mRect;

    private LinearGradient mBgShadowShader;

    private LinearGradient mHemShadowShader;

    public NoteBgDrawable(int noteColor, int shadowHeight) {
        mPath = new Path();
        mRect = new Rect();
        setupPaint();
        mBgPaint.setColor(noteColor);
        mShadowHeight = shadowHeight;
        // 1.41 is about the square root of two, so moving this far on both x and y covers roughly
        // shadowHeight along a 45 degree diagonal; for example, a shadowHeight of 14 gives 9.93,
        // which is truncated to 9.
        mDiagShadowHeight = (int) ((float) mShadowHeight / 1.41f);
    }

    /**
     * Built from the first bounds passed in, and built again after the bounds change.
     */
    private LinearGradient getBgShadowShader(Rect bounds) {
        if (mBgShadowShader == null) {
            // Fades vertically across the bottom shadowHeight pixels, from black at alpha 60 to
            // fully transparent.
            mBgShadowShader = new LinearGradient(0f, bounds.bottom - mShadowHeight,
                    0f,
                    bounds.bottom,
                    Color.argb(60, 0, 0, 0),
                    0,
                    Shader.TileMode.MIRROR);
        }
        return mBgShadowShader;
    }

    /**
     * Cached like the background shader, with the hemSize and bounds of the first draw since then.
     */
    private LinearGradient getHemShadowShader(Rect bounds, int hemSize) {
        if (mHemShadowShader == null) {
            mHemShadowShader = new LinearGradient(bounds.right - hemSize,
                    bounds.bottom - mShadowHeight,
                    bounds.right - hemSize + mDiagShadowHeight,
                    bounds.bottom - mShadowHeight + mDiagShadowHeight,
                    Color.argb(60, 0, 0, 0),
                    0,
                    Shader.TileMode.MIRROR);
        }
        return mHemShadowShader;
    }

    private void setupPaint() {
        mDebugPaint = new Paint();
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setColor(Color.RED);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(Color.RED);

        mHemPaint = new Paint();
        mHemPaint.setAntiAlias(true);
        mHemPaint.setColor(Color.argb(70, 255, 255, 255));

        mBgShadowPaint = new Paint();
        mBgShadowPaint.setAntiAlias(true);

        mHemShadowPaint = new Paint();
        mHemShadowPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Shapes follow the current clip area rather than getBounds(), so a smaller clip shrinks
        // the whole note.
        canvas.getClipBounds(mRect);

        // The fold is a square one quarter of the width wide; a width of 200 gives a 50 pixel hem.
        final int hemSize = mRect.width() / 4;

        // Draw background
        mPath.reset();
        mPath.moveTo(mRect.left, mRect.top);
        mPath.lineTo(mRect.left, mRect.bottom - mShadowHeight);
        mPath.lineTo(mRect.right - hemSize, mRect.bottom - mShadowHeight);
        // This diagonal cuts the corner square, leaving its lower-right triangle empty.
        mPath.lineTo(mRect.right, mRect.bottom - mShadowHeight
                - hemSize);
        mPath.lineTo(mRect.right, mRect.top);
        mPath.close();
        canvas.drawPath(mPath, mBgPaint);

        // Draw Hem
        mPath.reset();
        // The hem triangle lies over the body's part of the corner square, lightening it with
        // translucent white.
        mPath.moveTo(mRect.right - hemSize, mRect.bottom - mShadowHeight);
        mPath.lineTo(mRect.right - hemSize, mRect.bottom - mShadowHeight
                - hemSize);
        mPath.lineTo(mRect.right, mRect.bottom - mShadowHeight - hemSize);
        mPath.close();
        canvas.drawPath(mPath, mHemPaint);

        // Draw BG Shadow
        mBgShadowPaint.setShader(getBgShadowShader(mRect));
        // The strip stops where the hem begins; the slanted hem shadow covers the rest.
        canvas.drawRect(mRect.left,
                mRect.bottom - mShadowHeight,
                mRect.right - hemSize,
                mRect.bottom,
                mBgShadowPaint);

        // Draw hem shadow
        mPath.reset();
        // This is a parallelogram, shadowHeight tall, that runs from the fold's lower corner down
        // to the bottom-right corner.
        mPath.moveTo(mRect.right - hemSize, mRect.bottom - mShadowHeight);
        mPath.lineTo(mRect.right - hemSize, mRect.bottom);
        mPath.lineTo(mRect.right, mRect.bottom - hemSize);
        mPath.lineTo(mRect.right, mRect.bottom - hemSize - mShadowHeight);
        mPath.close();
        // This gradient runs at 45 degrees from the fold's lower corner, so it fades across the
        // slanted strip.
        mHemShadowPaint.setShader(getHemShadowShader(mRect, hemSize));
        canvas.drawPath(mPath, mHemShadowPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Clearing both shaders makes the next draw rebuild them for the new size.
        mBgShadowShader = null;
        mHemShadowShader = null;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // The empty setAlpha and setColorFilter bodies mean that neither alpha nor a filter
        // changes the output.
        return PixelFormat.OPAQUE;
    }

    /**
     * Only the body colour changes, and it shows on the next draw.
     */
    public void setBgColor(int bgColor) {
        mBgPaint.setColor(bgColor);
    }

}
