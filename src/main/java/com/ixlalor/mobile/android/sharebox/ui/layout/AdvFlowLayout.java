/*
 * Lays out the views produced by a list adapter in flowing lines: children are placed one after
 * another along a horizontal or vertical line, and a child wraps to a new line when it would pass
 * the available size or when its params ask for a new line. Setting an adapter builds
 * per-view-type recycle queues and fills the layout with one child per adapter position; a data
 * change queues the existing children for reuse, removes them and rebuilds. onMeasure computes
 * each child's position and stores it in that child's LayoutParams, and onLayout only applies
 * those stored positions, so measuring must come before layout. Spacing comes from layout-wide
 * style attributes unless a child's params give their own.
 */
package com.ixlalor.mobile.android.sharebox.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.LinkedList;
import java.util.Queue;

public class AdvFlowLayout extends AdapterView<ListAdapter> {

    /**
     * Values for orientation; the same values are read from the style attribute in
     * readStyleParameters.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Layout-wide gaps, used for any child whose params leave spacing at NO_SPACING.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private int orientation;
    /**
     * When nonzero, every child is measured at exactly this width (columnWidth) or height
     * (lineHeight); zero lets children size themselves within the parent.
     */
    private int columnWidth;
    private int lineHeight;
    private ListAdapter adapter;
    private DataSetObserver observer;

    /**
     * One queue of reusable child views per adapter view type, indexed by getItemViewType and
     * rebuilt on every setAdapter.
     */
    private Queue<View>[] recycledViews;
    /**
     * When true, drawChild overlays spacing arrows and new-line markers on each child.
     */
    private boolean debugDraw;

    public AdvFlowLayout(Context context) {
        super(context);
        horizontalSpacing = 0;
        verticalSpacing = 0;
        orientation = HORIZONTAL;
        columnWidth = 0;
        lineHeight = 0;
        debugDraw = false;
        readStyleParameters(context, null);
        initObserver();
    }

    public AdvFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        horizontalSpacing = 0;
        verticalSpacing = 0;
        orientation = HORIZONTAL;
        columnWidth = 0;
        lineHeight = 0;
        debugDraw = false;
        readStyleParameters(context, attrs);
        initObserver();
    }

    public AdvFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = 0;
        verticalSpacing = 0;
        orientation = HORIZONTAL;
        columnWidth = 0;
        lineHeight = 0;
        debugDraw = false;
        readStyleParameters(context, attrs);
        initObserver();

    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2F);
        return paint;
    }

    /**
     * Rebuilds the children from scratch: each adapter position gets one child, reusing queued
     * views where available, then invalidate and requestLayout force a fresh draw and measure
     * pass. With no adapter the layout is left empty.
     */
    private void dataSetChanged() {
        removeAllViewsInLayout();
        if (adapter != null)
            for (int i = 0; i < adapter.getCount(); i++)
                makeAndAddView(i);

        invalidate();
        requestLayout();
    }

    /**
     * Draws an arrow from the child's right edge across its horizontal gap and from its bottom
     * edge down its vertical gap, using one paint for per-child spacing and another for
     * layout-wide spacing, plus a short bar at the child's leading edge if it starts a new line.
     * Gaps of zero or less draw nothing, and the two 4-pixel strokes at each end form the
     * arrowhead.
     */
    private void drawDebugInfo(Canvas canvas, View child) {
        if (!debugDraw)
            return;
        Paint paintSpecificSpacing = createPaint(0xffffff00);
        Paint paintMainSpacing = createPaint(0xff00ff00);
        Paint paintNewLine = createPaint(0xffff0000);
        LayoutParams layout = (LayoutParams) child.getLayoutParams();
        if (layout.horizontalSpacing > 0) {
            float startX = child.getRight();
            float startY = child.getTop() + child.getHeight() / 2.0F;
            float endX = startX + (float) layout.horizontalSpacing;
            float endY = startY;
            canvas.drawLine(startX, startY, endX, endY, paintSpecificSpacing);
            canvas.drawLine((endX - 4F), (endY - 4F), endX, endY, paintSpecificSpacing);
            canvas.drawLine((endX - 4F), (endY + 4F), endX, endY, paintSpecificSpacing);
        } else if (horizontalSpacing > 0) {
            float startX = child.getRight();
            float startY = child.getTop() + child.getHeight() / 2.0F;
            float endX = startX + (float) horizontalSpacing;
            float endY = startY;
            canvas.drawLine(startX, startY, endX, endY, paintMainSpacing);
            canvas.drawLine(endX - 4F, endY - 4F, endX, endY, paintMainSpacing);
            canvas.drawLine(endX - 4F, endY + 4F, endX, endY, paintMainSpacing);
        }
        if (layout.verticalSpacing > 0) {
            float startX = child.getLeft() + child.getWidth() / 2.0F;
            float startY = child.getBottom();
            float endX = startX;
            float endY = startY + (float) layout.verticalSpacing;
            canvas.drawLine(startX, startY, endX, endY, paintSpecificSpacing);
            canvas.drawLine((endX - 4F), (endY - 4F), endX, endY, paintSpecificSpacing);
            canvas.drawLine((endX + 4F), (endY - 4F), endX, endY, paintSpecificSpacing);
        } else if (verticalSpacing > 0) {
            float startX = child.getLeft() + child.getWidth() / 2.0F;
            float startY = child.getBottom();
            float endX = startX;
            float endY = startY + (float) verticalSpacing;
            canvas.drawLine(startX, startY, endX, endY, paintMainSpacing);
            canvas.drawLine(endX - 4F, endY - 4F, endX, endY, paintMainSpacing);
            canvas.drawLine(endX + 4F, endY - 4F, endX, endY, paintMainSpacing);
        }
        if (layout.newLine)
            if (orientation == HORIZONTAL) {
                float startX = child.getLeft();
                float startY = child.getTop() + child.getHeight() / 2.0F;
                float endX = startX;
                float endY = startY;
                canvas.drawLine(startX, startY - 6F, endX, endY + 6F, paintNewLine);
            } else {
                float startX = child.getLeft() + child.getWidth() / 2.0F;
                float startY = child.getTop();
                float endX = startX;
                float endY = startY;
                canvas.drawLine(startX - 6F, startY, endX + 6F, endY, paintNewLine);
            }
    }

    /**
     * A per-child value wins over the layout-wide one, and a child left at NO_SPACING (-1) uses
     * the layout's value. An explicit 0 on the child therefore overrides a nonzero layout value.
     */
    private int getHorizontalSpacing(LayoutParams layout) {
        if (layout.horizontalSpacingSpecified())
            return layout.horizontalSpacing;
        else
            return horizontalSpacing;
    }

    private int getVerticalSpacing(LayoutParams layout) {
        if (layout.verticalSpacingSpecified())
            return layout.verticalSpacing;
        else
            return verticalSpacing;
    }

    /**
     * Only onChanged is handled: existing children go into the recycle queues first, so the
     * rebuild in dataSetChanged can hand them back to the adapter.
     */
    private void initObserver() {
        observer = new DataSetObserver() {

            @Override
            public void onChanged() {
                recycle();
                dataSetChanged();
            }

        };
    }

    /**
     * poll returns null when no view of this type is queued, and the adapter then has to create a
     * new one; the result is appended as the last child.
     */
    private View makeAndAddView(int position) {
        int viewType = adapter.getItemViewType(position);
        View view = recycledViews[viewType].poll();
        view = adapter.getView(position, view, this);
        return setupChild(view);
    }

    /**
     * Each index picks one entry of the FlowLayout styleable array, so these numbers must follow
     * that array's order; absent attributes keep the defaults given here. The TypedArray is
     * recycled even if a read throws.
     */
    private void readStyleParameters(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);
        try {
            columnWidth = attributes.getDimensionPixelSize(1, 0);
            lineHeight = attributes.getDimensionPixelSize(3, 0);
            horizontalSpacing = attributes.getDimensionPixelSize(2, 0);
            verticalSpacing = attributes.getDimensionPixelSize(5, 0);
            orientation = attributes.getInteger(4, HORIZONTAL);
            debugDraw = attributes.getBoolean(0, false);

        } finally {
            attributes.recycle();
        }
    }

    /**
     * Queues each current child under the view type the adapter now reports for that child's
     * index.
     */
    private void recycle() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int viewType = adapter.getItemViewType(i);
            recycledViews[viewType].offer(view);
        }
    }

    /**
     * Children must carry this class's LayoutParams or none at all, and a missing one becomes
     * WRAP_CONTENT in both directions. addViewInLayout appends without requesting a layout for
     * each child, since dataSetChanged requests one after all children are added.
     */
    private View setupChild(View child) {
        LayoutParams layout = (LayoutParams) child.getLayoutParams();
        if (layout == null) {
            layout = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, -1, layout, true);
        return child;
    }

    /**
     * Any other params type is rejected, so the ViewGroup converts it through
     * generateLayoutParams(p) when the view is added.
     */
    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * The debug overlay is drawn right after each child, so it appears on top of that child.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean changed = super.drawChild(canvas, child, drawingTime);
        drawDebugInfo(canvas, child);
        return changed;
    }

    /**
     * Positions come from the x and y that onMeasure stored in each child's params; this pass
     * computes nothing of its own.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams layout = (LayoutParams) child.getLayoutParams();
            child.layout(layout.x, layout.y, layout.x + child.getMeasuredWidth(), layout.y + child.getMeasuredHeight());
        }

    }

    /**
     * Measures every visible child and assigns its position line by line, tracking the running
     * length of the current line, where the current line starts, and the line's thickness with and
     * without spacing. The final size is the longest line by the sum of line thicknesses, plus
     * padding, resolved against the parent's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = android.view.View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight()
                - getPaddingLeft();
        int parentHeight = android.view.View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        int widthMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
        int desiredParentSize;
        int desiredParentSizeMode;
        if (orientation == HORIZONTAL) {
            desiredParentSize = parentWidth;
            desiredParentSizeMode = widthMode;
        } else {
            desiredParentSize = parentHeight;
            desiredParentSizeMode = heightMode;
        }
        int count = getChildCount();
        int actualWidth = 0;
        int actualHeight = 0;
        int lineLength = 0;
        int prevLinePosition = 0;
        int lineThickness = 0;
        int lineThicknessWithSpacing = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no space and keep their old positions.
            if (child.getVisibility() == android.view.View.GONE)
                continue;
            // -2147483648 is MeasureSpec.AT_MOST, so an exact parent size becomes only an upper
            // bound for each child.
            int wMode = widthMode;
            if (wMode == android.view.View.MeasureSpec.EXACTLY)
                wMode = -2147483648;
            int wSize = columnWidth == 0 ? android.view.View.MeasureSpec.makeMeasureSpec(parentWidth, wMode)
                    : android.view.View.MeasureSpec.makeMeasureSpec(columnWidth, android.view.View.MeasureSpec.EXACTLY);
            int hMode = heightMode;
            if (heightMode == android.view.View.MeasureSpec.EXACTLY)
                hMode = -2147483648;
            int hSize = lineHeight == 0 ? android.view.View.MeasureSpec.makeMeasureSpec(parentHeight, hMode)
                    : android.view.View.MeasureSpec.makeMeasureSpec(lineHeight, android.view.View.MeasureSpec.EXACTLY);

            child.measure(wSize, hSize);
            LayoutParams layout = (LayoutParams) child.getLayoutParams();
            int specificHSpacing = getHorizontalSpacing(layout);
            int specificVSpacing = getVerticalSpacing(layout);
            int currentWidth = child.getMeasuredWidth();
            int currentHeight = child.getMeasuredHeight();
            int currentDimension = 0;
            int currentVOffset = 0;
            if (orientation == HORIZONTAL) {
                currentDimension = currentWidth;
                currentVOffset = currentHeight;
            } else {
                currentDimension = currentHeight;
                currentVOffset = currentWidth;
                // In vertical mode the roles swap: lines run down the height, so the vertical gap
                // separates items within a line and the horizontal gap separates lines.
                int tmp = specificHSpacing;
                specificHSpacing = specificVSpacing;
                specificVSpacing = tmp;
            }
            // end of this child along the current line
            int positionLength = lineLength + currentDimension;
            // lineLength includes the trailing gap, but the wrap test below uses positionLength,
            // so a child fits when its own end fits even if its trailing gap would not.
            lineLength = positionLength + specificHSpacing;
            // A child starts a new line when its params ask for one or when it would end past the
            // available size; with an UNSPECIFIED spec everything stays on one line. Example,
            // horizontal, width 100, gap 10, vertical gap 5, three children 40 wide and 20 high:
            // the first two end at 40 and 90 and fit, the third would end at 140, so it moves to x
            // 0, y 25.
            if (layout.newLine || (desiredParentSizeMode != android.view.View.MeasureSpec.UNSPECIFIED
                    && positionLength > desiredParentSize)) {
                // The new line starts after the previous line's thickest child plus its gap, and
                // this line's thickness restarts from the current child.
                prevLinePosition += lineThicknessWithSpacing;
                lineThicknessWithSpacing = currentVOffset + specificVSpacing;
                lineLength = currentDimension + specificHSpacing;
                positionLength = currentDimension;
                lineThickness = currentVOffset;
            }
            // A line is as thick as its thickest child, so a taller later child pushes the next
            // line further along.
            lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, currentVOffset + specificVSpacing);
            lineThickness = Math.max(lineThickness, currentVOffset);
            int xPosition = 0;
            int yPosition = 0;
            if (orientation == HORIZONTAL) {
                // positionLength minus the child's size is where the child starts along the line;
                // padding shifts both axes.
                xPosition = positionLength - currentDimension + getPaddingLeft();
                yPosition = prevLinePosition + getPaddingTop();
            } else {
                xPosition = prevLinePosition + getPaddingLeft();
                yPosition = positionLength - currentDimension + getPaddingTop();
            }
            layout.setPosition(xPosition, yPosition);
            // actualWidth holds the longest line and actualHeight the total depth of all lines, in
            // line terms, and the vertical branch below swaps them back into width and height. In
            // the example above they end at 90 and 45.
            actualWidth = Math.max(actualWidth, positionLength);
            actualHeight = prevLinePosition + lineThickness;
        }

        int canvasWidthSpec, canvasHeightSpec;
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        if (orientation == HORIZONTAL) {
            canvasWidthSpec = resolveSize(actualWidth + paddingWidth, widthMeasureSpec);
            canvasHeightSpec = resolveSize(actualHeight + paddingHeight, heightMeasureSpec);
        } else {
            canvasWidthSpec = resolveSize(actualHeight + paddingWidth, widthMeasureSpec);
            canvasHeightSpec = resolveSize(actualWidth + paddingHeight, heightMeasureSpec);
        }
        setMeasuredDimension(canvasWidthSpec, canvasHeightSpec);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Selection is not supported: there is never a selected view, and setSelection does nothing.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Unregisters the observer from any previous adapter, then builds fresh recycle queues, so
     * views queued for the old adapter are dropped. The new adapter must not be null, since its
     * view type count is read at once.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        int viewTypeCount = adapter.getViewTypeCount();
        recycledViews = new Queue[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++)
            recycledViews[i] = new LinkedList<View>();

        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        dataSetChanged();
    }

    /**
     * Takes effect at the next measure pass, because no layout is requested here; the same holds
     * for setLineHeight and setOrientation.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Per-child flow settings, plus the position that onMeasure computes for the child.
     */
    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {

        /**
         * Marks a spacing that the child does not set, so the layout-wide value applies; an
         * attribute that resolves to -1 pixels is treated the same way.
         */
        private static int NO_SPACING = -1;
        private boolean newLine;
        /**
         * Written by setPosition during onMeasure and read by onLayout; the values already include
         * the layout's padding.
         */
        private int x;
        private int y;
        private int horizontalSpacing;
        private int verticalSpacing;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            horizontalSpacing = NO_SPACING;
            verticalSpacing = NO_SPACING;
            newLine = false;
            readStyleParameters(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            horizontalSpacing = NO_SPACING;
            verticalSpacing = NO_SPACING;
            newLine = false;
        }

        /**
         * Copies only the base width and height; spacing and newLine go back to their defaults.
         */
        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
            horizontalSpacing = NO_SPACING;
            verticalSpacing = NO_SPACING;
            newLine = false;
        }

        /**
         * Indices select entries of the FlowLayout_LayoutParams styleable array; absent attributes
         * leave spacing at NO_SPACING and newLine false.
         */
        private void readStyleParameters(Context context, AttributeSet attributeSet) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = a.getDimensionPixelSize(0, NO_SPACING);
                verticalSpacing = a.getDimensionPixelSize(2, NO_SPACING);
                newLine = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }
        }

        public boolean horizontalSpacingSpecified() {
            return !(horizontalSpacing == NO_SPACING);
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public boolean verticalSpacingSpecified() {
            return !(verticalSpacing == NO_SPACING);
        }

    }

}
