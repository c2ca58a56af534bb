/*
 * Lays out colour swatches as table rows. init sets the column count and the tap listener;
 * drawPalette clears the table and builds rows of swatches through createSwatch, marking the
 * selected colour. Without init the table uses one column and taps report nothing.
 */
package com.ixlalor.mobile.android.sharebox.ui.colorpicker;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixlalor.mobile.android.sharebox.databinding.ColorPickerSwatchBinding;

/**
 * Table of round colour swatches, a given number per row. The selected colour shows its check
 * mark; a tap on a swatch reports its colour to the listener.
 */
public class ColorPickerPalette extends TableLayout {
    private static final int SWATCH_SIZE_DP = 48;
    private static final int SWATCH_MARGIN_DP = 4;

    private int mColumns = 1;
    private ColorPickerDialog.OnColorSelectedListener mOnColorSelectedListener;

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int columns, ColorPickerDialog.OnColorSelectedListener listener) {
        // A count of zero or less becomes 1, which also keeps the modulo in drawPalette from
        // dividing by zero.
        mColumns = Math.max(1, columns);
        mOnColorSelectedListener = listener;
    }

    /**
     * Rebuilds the rows for the given colours.
     */
    public void drawPalette(int[] colors, int selectedColor) {
        removeAllViews();
        if (colors == null) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;
        // Sizes scale with screen density: at density 2.0 a swatch is 96 px square with 8 px
        // margins.
        final int size = Math.round(SWATCH_SIZE_DP * density);
        final int margin = Math.round(SWATCH_MARGIN_DP * density);
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            // A new row starts at each multiple of the column count, so row is set before first
            // use; 10 colours in 4 columns give rows of 4, 4 and 2.
            if (i % mColumns == 0) {
                row = new TableRow(getContext());
                row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
                addView(row);
            }
            final TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            // The check mark shows on every swatch equal to the selected colour, so duplicates of
            // it are all marked.
            row.addView(createSwatch(inflater, colors[i], colors[i] == selectedColor), params);
        }
    }

    private View createSwatch(LayoutInflater inflater, final int color, boolean checked) {
        final FrameLayout swatch = new FrameLayout(getContext());
        final ColorPickerSwatchBinding binding = ColorPickerSwatchBinding.inflate(inflater, swatch);

        final ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        binding.colorPickerSwatch.setImageDrawable(circle);
        binding.colorPickerCheckmark.setVisibility(checked ? View.VISIBLE : View.GONE);

        swatch.setClickable(true);
        swatch.setOnClickListener(v -> {
            // The listener is read at tap time, so calling init again redirects swatches already
            // drawn.
            if (mOnColorSelectedListener != null) {
                mOnColorSelectedListener.onColorSelected(color);
            }
        });
        return swatch;
    }
}
