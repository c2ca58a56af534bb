/*
 * Defines a settings row that shows a name and a value side by side, with an option to push the
 * value to the right edge. The XML constructor reads name, value and the alignment flag. The
 * children are inflated and filled once, in onFinishInflate or by the Context-only constructor,
 * guarded by mAlreadyInflated. After that, setValueText replaces the value shown.
 */
package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;

public class SettingsInfoView extends SettingsView {

    private TextView  mTvName;
    private TextView  mTvValue;

    private String    mInfoNameStr;
    private String    mInfoValueStr;

    /**
     * Read from XML only; a row built in code keeps false and keeps the layout params from the
     * inflated layout.
     */
    private boolean   mAlignValueRight;
    private boolean   mAlreadyInflated;

    public SettingsInfoView(Context context) {
        super(context);
        setupUi(context);
        mAlreadyInflated = true;
        inflate(context, R.layout.view_settings_info, this);
        bindViews();
        init();
    }

    public SettingsInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyles(context, attrs);
        setupUi(context);
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            inflate(getContext(), R.layout.view_settings_info, this);
            bindViews();
            init();
        }
        super.onFinishInflate();
    }

    private void init() {
        mTvName.setText(mInfoNameStr);
        mTvValue.setText(mInfoValueStr);

        // The name gets width 0 and weight 1 so it takes all leftover width, and the value wraps
        // its content. For example, in a 300 px inner width with an 80 px value, the name gets 220
        // px and the value sits at the right end.
        if (mAlignValueRight) {
            setTvNameAlignValueRightLayoutParams();
            setTvValueAlignValueRightLayoutParams();
        }

    }

    private void readStyles(Context context, AttributeSet attrs) {
        // The three values are read by position in the styleable array, then the array is
        // recycled.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsInfoView, 0, 0);

        mInfoNameStr = ta.getString(1);
        mInfoValueStr = ta.getString(2);
        mAlignValueRight = ta.getBoolean(0, false);

        ta.recycle();
    }

    private void setupUi(Context context) {
        setOrientation(HORIZONTAL);

        final Resources res = context.getResources();
        final int paddingValue = res.getDimensionPixelSize(R.dimen.settings_item_padding);
        setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
    }

    private void setTvNameAlignValueRightLayoutParams() {
        LayoutParams lparams = (LayoutParams) mTvName.getLayoutParams();
        // The cast requires LinearLayout params; new ones are made only when the view has none.
        if (lparams == null) {
            lparams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        }
        lparams.width = 0;
        lparams.weight = 1;
        mTvName.setLayoutParams(lparams);
    }

    private void setTvValueAlignValueRightLayoutParams() {
        LayoutParams lparams = (LayoutParams) mTvValue.getLayoutParams();
        if (lparams == null) {
            lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        lparams.width = LayoutParams.WRAP_CONTENT;
        mTvValue.setLayoutParams(lparams);
    }

    private void bindViews() {
        mTvName = findViewById(R.id.name);
        mTvValue = findViewById(R.id.value);
    }

    /**
     * Works only after inflation, since mTvValue is set in bindViews.
     */
    public void setValueText(int resid) {
        mTvValue.setText(resid);
    }

    public void setValueText(String text) {
        mTvValue.setText(text);
    }

}
