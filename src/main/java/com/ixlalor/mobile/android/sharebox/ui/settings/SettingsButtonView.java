/*
 * Defines a clickable settings row that reads its label, explanation and icon from XML attributes,
 * then inflates its own child layout and fills those children once. Both constructors share
 * setupUi for the pressed background and padding. The XML path waits for onFinishInflate to
 * inflate, while the Context-only path inflates at once, and mAlreadyInflated keeps the children
 * from being added twice. After inflation, callers change the row through setState, setButtonText,
 * the badge setters and bindClick.
 */
package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * Settings row with a label, an optional icon and explanation, a state text and a badge. Its
 * children come from its own layout, which is added when onFinishInflate runs or, for a row built
 * in code, by the Context-only constructor.
 */
public class SettingsButtonView extends SettingsView {

    private TextView  mTvExplain;
    private TextView  mTvState;
    private TextView  mTvText;
    private ImageView mIvIcon;
    private TextView  mBadgeView;

    private String    mButtonTextStr;
    private String    mButtonExplainStr;
    private int       mButtonIconResid;

    /**
     * Set on the first inflation so the child layout is added once; the Context-only constructor
     * sets it so a later onFinishInflate does not add a second copy.
     */
    private boolean   mAlreadyInflated;

    /**
     * No attributes are read here, so text, explanation and icon stay null or 0. init then leaves
     * the label empty and does not touch the icon and explanation views.
     */
    public SettingsButtonView(Context context) {
        super(context);
        setupUi(context);
        mAlreadyInflated = true;
        inflate(context, R.layout.view_settings_button, this);
        bindViews();
        init();
    }

    /**
     * Only stores the attribute values, because the children do not exist yet; they are applied in
     * onFinishInflate.
     */
    public SettingsButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyles(context, attrs);
        setupUi(context);
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            // The child views exist only after this call, so setState, setButtonText and the badge
            // setters need inflation to have finished. A row built with the Context-only
            // constructor inflates its children there instead.
            inflate(getContext(), R.layout.view_settings_button, this);
            bindViews();
            init();
        }
        super.onFinishInflate();
    }

    /**
     * Copies the stored attribute values into the freshly bound children, so it must run after
     * bindViews.
     */
    private void init() {
        mTvText.setText(mButtonTextStr);

        // A resource id of 0 means no icon attribute was given, so the icon view keeps the state
        // the layout gave it.
        if (mButtonIconResid != 0) {
            mIvIcon.setVisibility(View.VISIBLE);
            mIvIcon.setImageResource(mButtonIconResid);
            mIvIcon.setBackgroundColor(getResources().getColor(R.color.cloud));
        }

        // The explanation is shown only when the attribute was present; otherwise the view keeps
        // its layout visibility.
        if (mButtonExplainStr != null) {
            mTvExplain.setVisibility(View.VISIBLE);
            mTvExplain.setText(mButtonExplainStr);
        }
    }

    private void readStyles(Context context, AttributeSet attrs) {
        // The array is recycled once the three values are copied out, so it must not be read after
        // that.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonView, 0, 0);

        mButtonTextStr = ta.getString(R.styleable.SettingsButtonView_text);
        mButtonExplainStr = ta.getString(R.styleable.SettingsButtonView_explain);
        mButtonIconResid = ta.getResourceId(R.styleable.SettingsButtonView_icon, 0);

        ta.recycle();
    }

    private void setupUi(Context context) {
        setOrientation(HORIZONTAL);

        // Resolves the theme's selectableItemBackground so the row shows the platform pressed
        // feedback; the array is recycled as soon as the drawable is taken.
        final TypedArray ta = context.obtainStyledAttributes(new int[] {
            android.R.attr.selectableItemBackground
        });
        final Drawable selector = ta.getDrawable(0);
        ta.recycle();

        setBackground(selector);

        final Resources res = context.getResources();
        // The same settings_item_padding is applied on all four sides, and SettingsView uses it to
        // inset the bottom border line.
        final int paddingValue = res.getDimensionPixelSize(R.dimen.settings_item_padding);
        setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
    }

    private void bindViews() {
        mTvExplain = findViewById(R.id.explain);
        mTvState = findViewById(R.id.state);
        mTvText = findViewById(R.id.txt);
        mIvIcon = findViewById(R.id.icon);
        mBadgeView = findViewById(R.id.badge);
    }

    /**
     * Replaces any earlier click listener. Each tap builds an explicit Intent for cls and starts
     * it from the given context.
     */
    public void bindClick(final Context context, final Class<? extends Activity> cls) {
        setOnClickListener(view -> context.startActivity(new Intent(context, cls)));
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * color goes to setTextColor, so it must be a resolved color value, not a color resource id.
     * The state view is made visible on every call.
     */
    public void setState(int textResid, int color) {
        mTvState.setVisibility(View.VISIBLE);
        mTvState.setTextColor(color);
        mTvState.setText(textResid);
    }

    public void setButtonText(int resid) {
        mTvText.setText(resid);
    }

    public void setBadgeText(String text) {
        mBadgeView.setText(text);
    }

    public void setBadgeVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
        mBadgeView.setVisibility(visible ? VISIBLE : GONE);
    }

}
