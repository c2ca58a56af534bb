/*
 * Compound view that inflates view_complexitybar into itself and shows a progress bar and label
 * for a score computed from a bound EditText. On each text change, a pluggable
 * ComplexityCalculator produces the score. The bar then animates to it, and when the score equals
 * one of the three constants, the bar's drawable and label switch to the matching style. The child
 * views are looked up in onFinishInflate, so bindEditText depends on inflation having finished.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class ComplexityView extends LinearLayout {

    /**
     * The switch in the text watcher recognises only 33, 66 and 100. Any other value moves the bar
     * but leaves its drawable and label unchanged.
     */
    public interface ComplexityCalculator {
        int getComplexity(String textInput);
    }

    public final static int LOW_COMPLEXITY = 33;
    public final static int MEDIUM_COMPLEXITY = 66;
    public final static int HIGH_COMPLEXITY = 100;

    /**
     * Guards against inflating the layout twice if onFinishInflate runs again.
     */
    private boolean mAlreadyInflated;
    private ComplexityCalculator complexityCalculator;
    private TextView textViewComplexity;
    private ProgressBar progressBarComplexity;
    /**
     * Last score shown; it is reset to 0 when the text becomes empty, and getComplexity returns
     * it.
     */
    protected int complexity;

    public ComplexityView(final Context context) {
        super(context);
    }

    public ComplexityView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        textViewComplexity = findViewById(R.id.textViewComplexity);
        progressBarComplexity = findViewById(R.id.progressBarComplexity);
        initializeTextComplexityColor();
    }

    private void initializeTextComplexityColor() {
        // The layout editor preview skips resolving the colour.
        if (isInEditMode())
            return;
        textViewComplexity.setTextColor(ContextExtensionKt.getColorCompat(getContext(), android.R.color.black));
    }

    public void bindEditText(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
                // Empty text animates the bar back to 0 but keeps the previous drawable and label.
                if (UIUtils.isEmpty(editText)) {
                    complexity = 0;
                    setProgressAnimated();
                } else {
                    // With no calculator set, the previous score is kept, and the animation and
                    // style are applied again.
                    if (complexityCalculator != null) {
                        int currentComplexity = complexityCalculator.getComplexity(UIUtils.getText(editText));
                        // An unchanged score returns early, so the animation is not restarted on
                        // every keystroke.
                        if (currentComplexity == complexity) {
                            return;
                        }
                        complexity = currentComplexity;
                    }
                    setProgressAnimated();

                    switch (complexity) {
                        case LOW_COMPLEXITY:
                            changeProgressBarDrawable(R.drawable.view_complexitybar_low);
                            textViewComplexity.setText(R.string.LOW_COMPLEXITY);
                            break;
                        case MEDIUM_COMPLEXITY:
                            changeProgressBarDrawable(R.drawable.view_complexitybar_medium);
                            textViewComplexity.setText(R.string.MEDIUM_COMPLEXITY);
                            break;
                        case HIGH_COMPLEXITY:
                            changeProgressBarDrawable(R.drawable.view_complexitybar_hight);
                            textViewComplexity.setText(R.string.HIGH_COMPLEXITY);
                            break;
                    }
                }
            }

            // Copies the old drawable's bounds onto the new one so it fills the same area without
            // waiting for a layout pass. It then nudges the progress up and back down, so the bar
            // applies its current level to the new drawable.
            private void changeProgressBarDrawable(final int drawable) {
                Drawable newDrawable = getResources().getDrawable(drawable);
                Rect bounds = progressBarComplexity.getProgressDrawable().getBounds();
                progressBarComplexity.setProgressDrawable(newDrawable);
                progressBarComplexity.getProgressDrawable().setBounds(bounds);
                progressBarComplexity.setProgressDrawable(newDrawable);
                progressBarComplexity.setProgress(progressBarComplexity.getProgress() + 1);
                progressBarComplexity.setProgress(progressBarComplexity.getProgress() - 1);
                progressBarComplexity.invalidate();
            }

            private void setProgressAnimated() {
                // Animates the bar's progress property through its setter, from the current value
                // to the new score.
                ObjectAnimator animatedProgressLoadingEnd = ObjectAnimator.ofInt(progressBarComplexity, "progress", progressBarComplexity.getProgress(),
                        complexity);
                animatedProgressLoadingEnd.start();
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    public int getComplexity() {
        return complexity;
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            // Adds the layout's children to this view; init runs afterwards so findViewById can
            // find them.
            LinearLayout.inflate(getContext(), R.layout.view_complexitybar, this);
            init();
        }
        super.onFinishInflate();
    }

    public void setComplexityCalculator(final ComplexityCalculator complexityCalculator) {
        this.complexityCalculator = complexityCalculator;
    }
}
