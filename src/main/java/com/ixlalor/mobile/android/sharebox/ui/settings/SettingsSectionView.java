/*
 * Defines a titled group that collects the settings rows declared inside it in XML and moves them
 * into its own content container. In onFinishInflate it appends its inflated layout, binds the
 * title and content views, and moves each SettingsView child. onDraw then draws a line at the top
 * of the content and one at the bottom of the section. Only the XML path inflates the layout.
 */
package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;

public class SettingsSectionView extends LinearLayout {

    private String      mSectionTitleStr;

    private TextView    mTvTitle;
    private ViewGroup   mVgContent;

    private Paint       mBorderPaint;

    /**
     * Guards against appending the section layout a second time.
     */
    private boolean     mAlreadyInflated;

    public SettingsSectionView(Context context) {
        super(context);
        setupUi();
    }

    public SettingsSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyles(context, attrs);
        setupUi();
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            inflate(getContext(), R.layout.view_settings_section, this);
            bindViews();
            init();
        }
        super.onFinishInflate();
    }

    private void bindViews() {
        mTvTitle = findViewById(R.id.title);
        mVgContent = findViewById(R.id.content);
    }

    private void init() {
        mTvTitle.setText(mSectionTitleStr);

        // Move the declared children into the content container, leaving the two inflated views
        if (containsSettingsView()) {
            // The loop stops when only the last two children remain, taken to be the inflated
            // title and content. For example, with children A (row), B (plain view), C (row),
            // title, content: A moves, leaving four; B is skipped (index 1); C moves, leaving
            // three; then 3 - 1 = 2 ends the loop and B stays.
            int index = 0;
            while (getChildCount() - index > 2) {
                final View child = getChildAt(index);
                if (child instanceof SettingsView) {
                    removeViewAt(index);
                    mVgContent.addView(child);
                } else {
                    index++;
                }
            }
        }

    }

    /**
     * Lets init skip the move loop when no declared child is a settings row.
     */
    private boolean containsSettingsView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SettingsView) {
                return true;
            }
        }
        return false;
    }

    private void setupUi() {
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw by default when it has no background, and the section lines
        // are drawn there.
        setWillNotDraw(false);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(getContext().getResources().getColor(R.color.settings_border));
        // Uses the same width as the row borders in SettingsView so the lines match.
        mBorderPaint.setStrokeWidth(SettingsView.BORDER_WIDTH);
    }

    private void readStyles(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsSectionView, 0, 0);

        mSectionTitleStr = ta.getString(R.styleable.SettingsSectionView_sectionTitle);

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw section border at top and bottom
        canvas.drawLine(0, mVgContent.getTop(), getWidth(), mVgContent.getTop(), mBorderPaint);
        // The bottom line is raised by the stroke width, e.g. y = height - 1 for a 1 px stroke, so
        // it stays inside the view bounds.
        canvas.drawLine(0, getHeight() - mBorderPaint.getStrokeWidth(), getWidth(), getHeight() - mBorderPaint.getStrokeWidth(),
                mBorderPaint);
    }
}
