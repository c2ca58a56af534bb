package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view with a line across its whole width along its bottom edge, in the current text colour.
 * Used as a section header.
 */
public class UnderlineTextView extends AppCompatTextView {
    private final Paint mLinePaint = new Paint();

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SimpleSectionAdapter inflates its headers without a parent, and LinearListView adds them
        // with their own layout params, which must not be null. A parent's params replace these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float lineHeight = Math.max(1f, getResources().getDisplayMetrics().density);
        mLinePaint.setColor(getCurrentTextColor());
        final int height = getHeight();
        canvas.drawRect(0, height - lineHeight, getWidth(), height, mLinePaint);
    }
}
