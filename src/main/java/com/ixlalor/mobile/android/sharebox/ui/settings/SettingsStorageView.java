/*
 * Defines a storage summary row: a progress bar with two levels, three legend labels with sized
 * icons, and texts for the maximum and used amounts. It reads no XML attributes. Both constructors
 * set vertical layout and padding, and the child layout is inflated and bound once, either by the
 * Context-only constructor or in onFinishInflate, guarded by mAlreadyInflated. Each setter writes
 * to a bound child, so callers fill the view only after inflation.
 */
package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class SettingsStorageView extends SettingsView {

    private boolean     mAlreadyInflated;

    private TextView    mTvLegendAvailable;
    private TextView    mTvLegendUsed;
    private TextView    mTvLegendBin;
    private ProgressBar mPbStorage;
    private TextView    mTvStorageMax;
    private TextView    mTvStorageUsed;

    public SettingsStorageView(Context context) {
        super(context);
        setupUi(context);
        mAlreadyInflated = true;
        inflate(context, R.layout.view_settings_storage, this);
        bindViews();
    }

    public SettingsStorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            inflate(getContext(), R.layout.view_settings_storage, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    private void setupUi(Context context) {
        setOrientation(VERTICAL);

        final Resources res = context.getResources();
        final int paddingValue = res.getDimensionPixelSize(R.dimen.settings_item_padding);
        setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
    }

    private void bindViews() {
        mTvLegendAvailable = findViewById(R.id.legend_available);
        mTvLegendBin = findViewById(R.id.legend_bin);
        mTvLegendUsed = findViewById(R.id.legend_used);
        mPbStorage = findViewById(R.id.storage);
        mTvStorageMax = findViewById(R.id.storage_max);
        mTvStorageUsed = findViewById(R.id.storage_used);
    }

    /**
     * The bar's scale is storageMax; available drives the primary level and used the secondary
     * one. setMax comes first so both values are clamped against the new scale, not the previous
     * one. For example, max 100, available 30, used 60 fills the primary level to 30 percent and
     * the secondary to 60 percent.
     */
    public void setStorageProgress(int storageMax, int storageAvailable, int storageUsed) {
        mPbStorage.setMax(storageMax);
        mPbStorage.setProgress(storageAvailable);
        mPbStorage.setSecondaryProgress(storageUsed);
    }

    public void setLegendAvailable(String legend) {
        mTvLegendAvailable.setText(legend);
    }

    public void setLegendAvailableVisible(boolean visible) {
        // GONE removes the label from the layout rather than leaving a blank space.
        mTvLegendAvailable.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLegendUsed(String legend) {
        mTvLegendUsed.setText(legend);
    }

    public void setLegendBin(String legend) {
        mTvLegendBin.setText(legend);
    }

    public void setLegendBinVisible(boolean visible) {
        mTvLegendBin.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Each resource id is paired with the size after it, in the order available, used, bin.
     */
    public void setLegendDrawables(int drawableResid1, int drawableSizeDp1, int drawableResid2, int drawableSizeDp2, int drawableResid3,
            int drawableSizeDp3) {
        setLeftDrawableSized(mTvLegendAvailable, drawableResid1, drawableSizeDp1);
        setLeftDrawableSized(mTvLegendUsed, drawableResid2, drawableSizeDp2);
        setLeftDrawableSized(mTvLegendBin, drawableResid3, drawableSizeDp3);
    }

    public void setStorageMax(String max) {
        mTvStorageMax.setText(max);
    }

    public void setStorageUsed(String used) {
        mTvStorageUsed.setText(used);
    }

    /**
     * Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
     * draws the drawable at the bounds it already has. If dpToPixel returns 24 for 12 dp, the icon
     * is 24 x 24 px with 12 px between icon and text; the int cast drops any fraction.
     */
    private void setLeftDrawableSized(TextView view, int drawableResid, int drawableSizeDp) {
        final int drawableSizePx = (int) UIUtils.dpToPixel(getContext(), drawableSizeDp);
        final Drawable drawable = getResources().getDrawable(drawableResid);
        drawable.setBounds(0, 0, drawableSizePx, drawableSizePx);

        view.setCompoundDrawables(drawable, null, null, null);
        view.setCompoundDrawablePadding(drawableSizePx / 2);
    }

}
