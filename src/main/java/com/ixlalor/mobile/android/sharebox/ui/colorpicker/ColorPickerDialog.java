/*
 * Shows a colour palette in a dialog and reports the picked colour. newInstance writes title,
 * colours, selection and column count both into the arguments and into the fields, and onCreate
 * reloads them from saved state or, when still unset, from the arguments. onCreateDialog hands the
 * palette its column count and onColorSelected as the tap callback, then draws it. The palette
 * reference is kept only while the view exists, so setSelectedColor can redraw it in place.
 */
package com.ixlalor.mobile.android.sharebox.ui.colorpicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixlalor.mobile.android.sharebox.databinding.ColorPickerDialogBinding;

/**
 * Dialog showing a palette of colours. Picking one reports it to the OnColorSelectedListener and
 * closes the dialog. The colours and the selection survive recreation; the listener must be set
 * again by the host.
 */
public class ColorPickerDialog extends DialogFragment {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";

    private int mTitleResId;
    private int[] mColors;
    private int mSelectedColor;
    private int mColumns;
    private OnColorSelectedListener mOnColorSelectedListener;
    private ColorPickerPalette mPalette;

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns) {
        final ColorPickerDialog dialog = new ColorPickerDialog();
        final Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        dialog.setArguments(args);
        // Filling the fields at once lets setSelectedColor change the selection before the dialog
        // is first shown.
        dialog.readState(args);
        return dialog;
    }

    private void readState(Bundle state) {
        mTitleResId = state.getInt(KEY_TITLE_ID);
        mColors = state.getIntArray(KEY_COLORS);
        mSelectedColor = state.getInt(KEY_SELECTED_COLOR);
        mColumns = state.getInt(KEY_COLUMNS);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mOnColorSelectedListener = listener;
    }

    /**
     * Before the view exists only the field changes, and onCreateDialog draws with it later;
     * afterwards the palette is redrawn at once.
     */
    public void setSelectedColor(int color) {
        mSelectedColor = color;
        if (mPalette != null) {
            mPalette.drawPalette(mColors, mSelectedColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance reads its saved state; a new one keeps what newInstance and
        // setSelectedColor set.
        if (savedInstanceState != null) {
            readState(savedInstanceState);
        } else if (mColors == null) {
            readState(getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ColorPickerDialogBinding binding = ColorPickerDialogBinding.inflate(
                LayoutInflater.from(getActivity()));
        mPalette = binding.colorPicker;
        // Each swatch tap goes to onColorSelected; init turns a column count of zero or less into
        // 1.
        mPalette.init(mColumns, this::onColorSelected);
        mPalette.drawPalette(mColors, mSelectedColor);
        binding.progress.setVisibility(View.GONE);
        mPalette.setVisibility(View.VISIBLE);

        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleResId)
                .setView(binding.getRoot())
                .create();
    }

    /**
     * The choice is stored before dismissing; with no listener set, for example after recreation,
     * a tap only closes the dialog.
     */
    private void onColorSelected(int color) {
        mSelectedColor = color;
        if (mOnColorSelectedListener != null) {
            mOnColorSelectedListener.onColorSelected(color);
        }
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys as the arguments are used, so readState can read either bundle.
        outState.putInt(KEY_TITLE_ID, mTitleResId);
        outState.putIntArray(KEY_COLORS, mColors);
        outState.putInt(KEY_SELECTED_COLOR, mSelectedColor);
        outState.putInt(KEY_COLUMNS, mColumns);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops setSelectedColor from redrawing a palette that no longer
        // belongs to a shown dialog.
        mPalette = null;
    }
}
