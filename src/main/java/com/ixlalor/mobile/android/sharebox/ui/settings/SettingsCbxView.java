/*
 * Defines a settings row with a title, an optional explanation and a switch, where a tap on the
 * row toggles the switch. The XML constructor reads the title and explanation and registers the
 * row as its own click listener. The children are inflated and filled in onFinishInflate, or at
 * once by the Context-only constructor, and mAlreadyInflated keeps the layout from being added
 * twice. Checked state and change callbacks go straight through to the SwitchCompat.
 */
package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ixlalor.mobile.android.sharebox.R;

public class SettingsCbxView extends SettingsView implements OnClickListener {

    private TextView       mTvTitle;
    private TextView       mTvExplain;
    private SwitchCompat   mSwitch;

    private String         mTitleStr;
    private String         mExplainStr;

    private boolean        mAlreadyInflated;

    /**
     * No attributes are read on this path, so init sets an empty title and leaves the explanation
     * view as the layout has it.
     */
    public SettingsCbxView(Context context) {
        super(context);
        setupUi(context);
        mAlreadyInflated = true;
        inflate(context, R.layout.view_settings_cbx, this);
        bindViews();
        init();
    }

    public SettingsCbxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyles(context, attrs);
        setupUi(context);
        // Makes the whole row the click target; onClick then toggles the switch.
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            inflate(getContext(), R.layout.view_settings_cbx, this);
            bindViews();
            init();
        }
        super.onFinishInflate();
    }

    private void init() {
        mTvTitle.setText(mTitleStr);

        if (mExplainStr != null) {
            mTvExplain.setVisibility(View.VISIBLE);
            mTvExplain.setText(mExplainStr);
        }
    }

    private void readStyles(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsCbxView, 0, 0);

        mTitleStr = ta.getString(R.styleable.SettingsCbxView_title);
        mExplainStr = ta.getString(R.styleable.SettingsCbxView_explain);

        ta.recycle();
    }

    private void setupUi(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Makes the row respond to touch so the selectableItemBackground feedback and the click
        // handling take effect.
        setClickable(true);

        final TypedArray ta = context.obtainStyledAttributes(new int[] {
            android.R.attr.selectableItemBackground
        });
        final Drawable selector = ta.getDrawable(0);
        ta.recycle();

        setBackground(selector);

        final Resources res = context.getResources();
        final int paddingValue = res.getDimensionPixelSize(R.dimen.settings_item_padding);
        setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
    }

    private void bindViews() {
        mTvTitle = findViewById(R.id.title);
        mTvExplain = findViewById(R.id.explain);
        mSwitch = findViewById(R.id.switchc);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Call only after the children are bound. The listener also fires for taps on the row, since
     * onClick changes the switch through toggle.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /**
     * A change made from code also reaches a listener set with setOnCheckedChangeListener. Set the
     * initial state before attaching the listener if that change should not be reported.
     */
    public void setChecked(boolean isChecked) {
        mSwitch.setChecked(isChecked);
    }

    /**
     * Returns what the explanation view currently shows, which may be text from setExplain rather
     * than the XML attribute.
     */
    public String getExplain() {
        return mTvExplain.getText().toString();
    }

    public void setExplain(String explain) {
        mTvExplain.setText(explain);
    }

    /**
     * Toggling the switch itself, rather than a stored flag, keeps isChecked and the change
     * listener in step with taps anywhere on the row.
     */
    @Override
    public void onClick(View v) {
        mSwitch.toggle();
    }
}
