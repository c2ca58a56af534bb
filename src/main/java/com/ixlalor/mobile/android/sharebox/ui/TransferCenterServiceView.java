/*
 * A row that shows a transfer service's icon, title, progress text, progress bar and cancel
 * button. Both constructors set padding, background and vertical centering, and the attribute
 * constructor also reads the icon and title. The child layout is inflated and bound only in
 * onFinishInflate, which then applies those stored values. Until that has run, the methods that
 * reach child views find null fields.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsView;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class TransferCenterServiceView extends SettingsView {
    private TextView mProgressTextView;
    private TextView mTitleTextView;
    private ProgressBar mProgressBar;
    private ImageView mIconView;
    private ImageButton mCancelButton;
    private String mTitle;
    private int mIcon;

    /**
     * Makes sure the layout is inflated and bound only once.
     */
    private boolean mAlreadyInflated;

    public TransferCenterServiceView(Context context) {
        super(context);
        // This constructor reads no attributes, so mIcon stays 0 and mTitle stays null when init
        // runs.
        setupUi(context);
    }

    public TransferCenterServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyles(context, attrs);
        setupUi(context);
    }

    private void bindViews() {
        mProgressTextView = findViewById(R.id.progressText);
        mTitleTextView = findViewById(R.id.title);
        mProgressBar = findViewById(R.id.progressBar);
        mIconView = findViewById(R.id.icon);
        mCancelButton = findViewById(R.id.buttonCancel);
    }

    private void init() {
        // Runs after bindViews so the views exist, and applies the values that readStyles stored
        // earlier.
        mTitleTextView.setText(mTitle);
        mIconView.setImageResource(mIcon);
        mIconView.setBackgroundColor(getResources().getColor(R.color.cloud));
    }

    private void readStyles(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransferCenterServiceView, 0, 0);
        // Falls back to the launcher icon when no icon attribute is set. The title is null if its
        // attribute is absent.
        mIcon = a.getResourceId(0, R.mipmap.ic_launcher);
        mTitle = a.getString(1);
        a.recycle();
    }

    private void setupUi(Context context) {
        // Converts 12 dp to pixels so the padding scales with screen density.
        int padding = (int) UIUtils.dpToPixel(context, 12);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.selector_transfercenterservice_view);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Returns null until onFinishInflate has bound the views. Callers attach their own click
     * handling to the returned button.
     */
    public ImageButton getCancelButton() {
        return mCancelButton;
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            TransferCenterServiceView.inflate(getContext(), R.layout.view_transfer_center_service, this);
            bindViews();
            init();
        }
        super.onFinishInflate();
    }

    public void setProgressText(String text) {
        mProgressTextView.setText(text);
    }

    public void setProgression(int progress, int max) {
        mProgressBar.setProgress(progress);
        mProgressBar.setMax(max);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }
}
