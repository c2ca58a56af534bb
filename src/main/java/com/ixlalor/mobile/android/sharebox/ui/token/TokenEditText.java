/*
 * Lays out token views from an adapter followed by one text field, wrapping tokens onto new lines
 * as width runs out, and turns typed text into tokens. Text goes to the adapter's tokenize when a
 * delimiter is typed after some text, on any editor action, when the field loses focus, or through
 * stopEditing. Whenever the adapter reports a change, the observer rebuilds every child, reusing
 * earlier token views, re-adding the field last and clearing it. onMeasure writes each child's
 * position into its LayoutParams, and onLayout just places children there.
 */
package com.ixlalor.mobile.android.sharebox.ui.token;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.LinkedList;

public class TokenEditText extends ViewGroup {
    /**
     * Holds only the text field's own state; the tokens are rebuilt from the adapter, not from
     * this.
     */
    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        Parcelable editTextState;

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);

            out.writeParcelable(this.editTextState, 0);
        }

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);

            this.editTextState = in.readParcelable(null);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Sentinel meaning no per-child spacing was given, so the view-wide spacing is used
         * instead.
         */
        private static int NO_SPACING = -1;

        /**
         * Child position in pixels, including the parent's left and top padding, written by
         * onMeasure and read back by onLayout.
         */
        private int x;
        private int y;

        private int horizontalSpacing = NO_SPACING;
        private int verticalSpacing = NO_SPACING;

        /**
         * When true, onMeasure starts this child on a new line even if it would still fit.
         */
        private boolean newLine = false;

        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }

        public LayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }

        public boolean horizontalSpacingSpecified() {
            return this.horizontalSpacing != NO_SPACING;
        }

        public void setPosition(final int x, final int y) {
            this.x = x;
            this.y = y;
        }

        public boolean verticalSpacingSpecified() {
            return this.verticalSpacing != NO_SPACING;
        }
    }

    private TokenAdapter<?> adapter;
    /**
     * Rebuilds every child on a change or an invalidation, so token views follow the adapter's
     * contents.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            addViews();
        }

        @Override
        public void onInvalidated() {
            addViews();
        }
    };
    private EditText editText;
    /**
     * Token views from the previous rebuild, offered to the adapter in order by addViews.
     */
    private final LinkedList<View> recycledViews;

    /**
     * Characters that end a token while typing. isDelimiter loops over this array, so
     * setDelimiters needs to be called before text is entered.
     */
    private char[] delimiters;

    /**
     * Default gap in pixels, both between tokens on a line and between lines, used when a child's
     * LayoutParams give none.
     */
    private int spacing;

    private boolean autocomplete = false;

    public TokenEditText(final Context context) {
        this(context, null);
    }

    public TokenEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TokenEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Style attributes are read first because autocomplete decides which field layout
        // initializeEditText inflates. The recycle list must exist before that call, since
        // initializeEditText ends by calling addViews.
        readStyleParameters(context, attrs);
        this.recycledViews = new LinkedList<>();
        initializeEditText();

        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.token_edittext_spacing);
    }

    private void addViews() {
        final OnFocusChangeListener focusListener = this.editText.getOnFocusChangeListener();

        // Remove focus changed listener temporarily so we don't get complete listener callbacks.
        this.editText.setOnFocusChangeListener(null);

        // Keep track of whether the view currently has focus so we can return it afterwards.
        final boolean hasFocus = this.editText.hasFocus();

        // Remove focus from the children temporarily because the Adapter.getView() might
        // request focus for some reason.
        if (hasFocus) {
            // With the focus listener detached above, this clear does not tokenize the field's
            // text as a normal loss of focus would.
            this.editText.clearFocus();
        }

        // Remember the child views so they can be reused.
        recycleViews();

        // Remove all the views because they may need to be rearranged (e.g. if they
        // each report that they are a new line now where they previously weren't)
        removeAllViews();

        if (this.adapter != null) {
            // Add views back in, attempting to reuse previous ones.
            for (int viewIndex = 0; viewIndex < this.adapter.getCount(); viewIndex++) {
                // The head of the queue is offered to the adapter and dequeued only if the adapter
                // actually reused it; otherwise it stays available for the next position.
                final View recycledView = this.recycledViews.peek();
                final View newView = this.adapter.getView(viewIndex, recycledView, this);

                if (recycledView != null && newView == recycledView) {
                    this.recycledViews.poll();
                }

                // addView without params lets ViewGroup convert the child's params through
                // checkLayoutParams and generateLayoutParams, so every child ends up with this
                // class's LayoutParams, which onMeasure and onLayout cast to.
                addView(newView);
            }
        }
        // The field is always the last child, which onLayout relies on to stretch it to the right
        // edge. Its plain params are converted as above.
        addView(this.editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Clears the typed text on every rebuild, so once a token is added the text that produced
        // it disappears.
        this.editText.setText(null);

        if (hasFocus) {
            this.editText.requestFocus();
        }

        // Restore the on focus changed listener
        this.editText.setOnFocusChangeListener(focusListener);
    }

    private int getHorizontalSpacing(final LayoutParams lp) {
        return lp.horizontalSpacingSpecified() ? lp.horizontalSpacing : this.spacing;
    }

    private int getVerticalSpacing(final LayoutParams lp) {
        return lp.verticalSpacingSpecified() ? lp.verticalSpacing : this.spacing;
    }

    private void initializeEditText() {
        final Context context = getContext();

        // In the layout editor a plain EditText is created instead of inflating either layout.
        if (isInEditMode()) {
            this.editText = new EditText(context);
        } else if (this.autocomplete) {
            this.editText = (EditText) inflate(context, R.layout.view_tokenedittext_autocompletetextview, null);
        } else {
            this.editText = (EditText) inflate(context, R.layout.view_tokenedittext_edittext, null);
        }

        // The 'enter' key validates the current text as a token.
        this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.editText.addTextChangedListener(new TextWatcher() {

            private void deselectAllChild() {
                for (int positionIndex = 0; positionIndex < getChildCount(); positionIndex++) {
                    final View view = getChildAt(positionIndex);

                    if (view != TokenEditText.this.editText) {
                        view.setSelected(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // count is the number of inserted characters, so pure deletions are ignored and
                // leave token selection unchanged.
                if (count <= 0) {
                    return;
                }

                if (isDelimiter(s.charAt(start)) && start > 0) {
                    final CharSequence sequence = s.subSequence(0, start);
                    if (TokenEditText.this.adapter != null) {
                        TokenEditText.this.adapter.tokenize(sequence.toString());
                    }
                }

                // Any insertion clears the selected state of every token view.
                deselectAllChild();
            }
        });
        // Any action id tokenizes the whole field and is reported as handled by returning true.
        this.editText.setOnEditorActionListener((v, actionId, event) -> {
            if (TokenEditText.this.adapter != null) {
                TokenEditText.this.adapter.tokenize(v.getText().toString());
            }
            return true;
        });

        // Losing focus commits the typed text. addViews detaches this listener while it moves
        // focus.
        this.editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && TokenEditText.this.adapter != null) {
                TokenEditText.this.adapter.tokenize(((TextView) v).getText().toString());
            }
        });

        addViews();
    }

    private boolean isDelimiter(final char character) {
        for (final char delimiter : this.delimiters) {
            if (delimiter == character) {
                return true;
            }
        }

        return false;
    }

    private void readStyleParameters(final Context context, final AttributeSet attributeSet) {
        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TokenEditText);
        try {
            // Index 0 of the styleable array is read as the autocomplete flag, defaulting to
            // false.
            this.autocomplete = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    private void recycleViews() {
        // The field is skipped so it is never handed to the adapter as a reusable token view.
        TokenEditText.this.recycledViews.clear();
        final int childCount = TokenEditText.this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = TokenEditText.this.getChildAt(i);
            if (view != TokenEditText.this.editText) {
                TokenEditText.this.recycledViews.add(view);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public TokenAdapter<?> getAdapter() {
        return this.adapter;
    }

    public EditText getEditText() {
        return this.editText;
    }

    public boolean isAutocomplete() {
        return this.autocomplete;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Tokens keep their measured width. The last child, the field, spans from its x to the
            // inner right edge, taking the rest of its line.
            if (index + 1 >= childCount) {
                // Last child (editText): set width to the max
                final int width = getWidth() - getPaddingRight() - lp.x;
                child.layout(lp.x, lp.y, lp.x + width, lp.y + child.getMeasuredHeight());
            } else {
                child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int count = getChildCount();

        int pos = 0;
        int posy = 0;
        int maxx = 0;
        int lineY = 0;
        int posTop = 0;
        int posx;
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                // An EXACTLY size is relaxed to AT_MOST so children take their natural size within
                // the inner width. The children's own LayoutParams sizes are not consulted here,
                // so the field's MATCH_PARENT only takes effect through onLayout.
                child.measure(
                        MeasureSpec.makeMeasureSpec(widthSize, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                                : widthMode),
                        MeasureSpec.makeMeasureSpec(heightSize, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                                : heightMode));
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int hspacing = getHorizontalSpacing(lp);
                final int vspacing = getVerticalSpacing(lp);

                posx = pos;

                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();

                pos = posx + childw + hspacing;

                boolean newLine = lp.newLine;
                // A child wraps when its right edge would pass the inner width; with an
                // UNSPECIFIED width nothing wraps. With width 300 and spacing 8, widths 120, 120
                // and 100 start at x 0 and 128, then the third would end at 356, so it moves to x
                // 0 on the next line.
                if (!newLine && widthMode != MeasureSpec.UNSPECIFIED && posx + childw > widthSize) {
                    newLine = true;
                }

                if (newLine) {
                    pos = childw + hspacing;
                    // posTop moves down by the finished line's height plus spacing. For the first
                    // child lineY is still 0, so it stays on the top line even when it wraps.
                    posTop = posTop + lineY;
                    posx = 0;
                    posy = childh;
                    lineY = childh + vspacing;
                }

                // lineY keeps the line height with spacing, posy without it
                lineY = Math.max(lineY, childh + vspacing);
                posy = Math.max(posy, childh);

                lp.setPosition(getPaddingLeft() + (posx + childw - childw), getPaddingTop() + posTop);

                // maxx is the widest right edge over all lines, without trailing spacing, and
                // becomes the wanted width.
                maxx = Math.max(maxx, posx + childw);
            }
        }

        // The height is the top of the last line plus its tallest child and the vertical padding,
        // with no trailing vertical spacing.
        setMeasuredDimension(resolveSize(maxx + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(posTop + posy + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // A state not built by onSaveInstanceState goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Only the field's saved state comes back here; tokens come from the adapter.
        this.editText.onRestoreInstanceState(savedState.editTextState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.editTextState = this.editText.onSaveInstanceState();

        return savedState;
    }

    public void setAdapter(final TokenAdapter<?> adapter) {
        if (this.adapter != null) {
            // Unregistering first stops the old adapter from rebuilding this view after the swap.
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);

        // Rebuilds at once, so the new adapter's tokens appear without waiting for a change
        // notification.
        addViews();
    }

    public void setDelimiters(final char... delimiters) {
        this.delimiters = delimiters;
    }

    public void setHint(final int id) {
        this.editText.setHint(id);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    @Override
    protected LayoutParams generateLayoutParams(final android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Stop editing (this will take the text of the edittext and make it a token). */
    public void stopEditing() {
        // Takes the same tokenize path as the editor action, so the adapter's validation and
        // limits apply. An adapter must be set.
        this.adapter.tokenize(UIUtils.getText(this.editText));
    }
}
