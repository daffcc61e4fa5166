package com.jaldeza.woocommercegenericapp.classes;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.forzaeu.woocommercegenericapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended class of {@link ViewGroup}, It displays elements in a flow manner
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

    // Store row height, row height list, list of rows
    private final List<List<View>> rows = new ArrayList<List<View>>();
    /**
     * rows, rowHeights and rowOffsets are parallel lists indexed by row, rebuilt on every
     * onLayout.
     */
    private final List<Integer> rowHeights = new ArrayList<Integer>();
    private final List<Integer> rowOffsets = new ArrayList<Integer>();

    /**
     * Gravity for the layout.
     */
    private int gravity = Gravity.TOP | (supportsRtlGravity() ? Gravity.START : Gravity.LEFT);

    /**
     * @see ViewGroup#ViewGroup(Context)
     */
    public FlowLayout(Context context) {
        this(context, null);
    }

    /**
     * @see ViewGroup#ViewGroup(Context, AttributeSet)
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see ViewGroup#ViewGroup(Context, AttributeSet, int)
     */
    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray flowLayout = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            // Values of 0 or less, including the -1 default, keep the initial TOP plus START or
            // LEFT gravity.
            int index = flowLayout.getInt(R.styleable.FlowLayout_android_gravity, -1);
            if (index > 0) {
                if (gravity != index) {
                    // If no horizontal gravity set, set left or right
                    if ((index & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                        // The user has specified some vertical gravity
                        index |= supportsRtlGravity() ?
                                Gravity.START : Gravity.LEFT;
                    }
                    // If no vertical gravity set, vertical gravity must be top
                    if ((index & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                        index |= Gravity.TOP;
                    }
                    gravity = index;
                    requestLayout();
                }
            }

        } finally {
            flowLayout.recycle();
        }
    }

    /**
     * True from API 14 on; it picks START over LEFT for the default horizontal gravity.
     */
    private static boolean supportsRtlGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /* (non-Javadoc)
     * @see ViewGroup#generateDefaultLayoutParams()
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The int constructor ignores its arguments, so default params are always MATCH_PARENT in
        // both directions.
        return new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /* (non-Javadoc)
     * @see ViewGroup#generateLayoutParams(AttributeSet)
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /* (non-Javadoc)
     * @see ViewGroup#generateLayoutParams(ViewGroup.LayoutParams)
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /* (non-Javadoc)
     * @see ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Clear row heights
        rows.clear();
        rowHeights.clear();
        rowOffsets.clear();

        // The width for elements: the layout's width less its paddings, as onMeasure uses
        int layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        //  The height of the layout
        int layoutHeight = getHeight();
        // The horizontal position of the current element being laid out
        int elementPositionH = 0;
        // The vertical position of the current element being laid out
        int elementPositionV = getPaddingTop();
        // The width of the current row
        int rowWidth = 0;
        // the height of the current row
        int rowHeight = 0;
        // Elements on the current row
        List<View> rowElements = new ArrayList<View>();
        // Align the row to the top
        float verticalAlignment = 0f;
        // No alignment horizontally
        float horizontalAlignment = 0f;

        // 1 is center, 5 is right, anything else is left
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            // START and END reduce to LEFT and RIGHT under this mask, so layout direction does not
            // change the alignment.
            case Gravity.CENTER_HORIZONTAL:
                horizontalAlignment = 0.5f;
                break;

            case Gravity.RIGHT:
                horizontalAlignment = 1f;
                break;
        }

        // Handle each element
        for (int i = 0; i < getChildCount(); i++) {

            View element = getChildAt(i);

            // Ignore the GONE ones
            if (element.getVisibility() == View.GONE) {
                // GONE children take no space and never start a row.
                continue;
            }

            // Size of the element including its margins
            LayoutParams lp = (LayoutParams) element.getLayoutParams();
            int hMargin =
                    element.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int vMargin =
                    element.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

            // If the element is too wide, go to the next line
            if (elementPositionH + hMargin > layoutWidth) {

                // Add the views on the current row into the row list
                rowHeights.add(rowHeight);
                // If the very first element is wider than the layout, an empty row of height 0 is
                // recorded before it.
                rows.add(rowElements);
                // Offset example: a width of 300 and a row 200 wide, centered, give (300 - 200) *
                // 0.5 = 50, plus the left padding.
                rowOffsets.add(
                        (int) ((layoutWidth - rowWidth) * horizontalAlignment) + getPaddingLeft());
                elementPositionH = 0;
                elementPositionV += rowHeight;

                // Reset it to start laying out the next row.
                rowElements = new ArrayList<View>();
                rowWidth = 0;
                rowHeight = 0;
            }

            elementPositionH += hMargin;
            rowHeight = Math.max(rowHeight, vMargin);
            // rowWidth tracks the right edge including margins and feeds the alignment offset.
            rowWidth = elementPositionH;
            rowElements.add(element);
        }

        // Add the last row to the different lists
        rowHeights.add(rowHeight);
        rows.add(rowElements);
        rowOffsets.add(
                (int) ((layoutWidth - rowWidth) * horizontalAlignment) + getPaddingLeft());

        // To calculate the layout's start vertical position
        int parentTop = elementPositionV + rowHeight;

        // parentTop is the bottom of the last row, including the top padding. Example: height 400
        // with content ending at 300, centered, gives 50; content taller than the layout gives a
        // negative shift.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // The integer division happens before the float store, so an odd remainder is
                // dropped.
                verticalAlignment = (layoutHeight - parentTop) / 2;
                break;

            case Gravity.BOTTOM:
                verticalAlignment = (layoutHeight - parentTop);
                break;
        }

        int numRows = rows.size();
        int rowTop = getPaddingTop();

        // Position all children
        for (int i = 0; i < numRows; i++) {

            // Get the current row to layout
            rowHeight = rowHeights.get(i);
            List<View> currentRow = rows.get(i);
            int rowLeft = rowOffsets.get(i);

            // Go through all elements in the current row and set their frames
            int numCols = currentRow.size();
            for (int j = 0; j < numCols; j++) {

                View element = currentRow.get(j);

                // Ignore the GONE ones
                if (element.getVisibility() == GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) element.getLayoutParams();

                // Stretch elements with MATCH_PARENT height to the row height
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // MATCH_PARENT height stretches to the row height minus the vertical margins;
                    // a MATCH_PARENT or wrap width is bounded by the layout width, as in onMeasure.
                    int width;
                    int widthSpec;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        width = layoutWidth - lp.leftMargin - lp.rightMargin;
                        widthSpec = MeasureSpec.EXACTLY;
                    } else if (lp.width >= 0) {
                        width = lp.width;
                        widthSpec = MeasureSpec.EXACTLY;
                    } else {
                        width = layoutWidth;
                        widthSpec = MeasureSpec.AT_MOST;
                    }
                    element.measure(
                            MeasureSpec.makeMeasureSpec(width, widthSpec),
                            MeasureSpec.makeMeasureSpec(
                                    rowHeight - lp.topMargin - lp.bottomMargin,MeasureSpec.EXACTLY));
                }

                int elementWidth = element.getMeasuredWidth();
                int elementHeight = element.getMeasuredHeight();

                int elementTop = 0;
                // Child gravity must equal BOTTOM, CENTER_VERTICAL or CENTER exactly; when
                // combined with horizontal bits, or left at -1, the child stays at the row top.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.BOTTOM:
                            elementTop = rowHeight - elementHeight - lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            elementTop = (rowHeight - elementHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;
                    }
                }

                // Set the child's frame according to the offset
                element.layout(rowLeft + lp.leftMargin,
                               rowTop + elementTop + lp.topMargin + (int) verticalAlignment,
                               rowLeft + elementWidth + lp.leftMargin,
                               rowTop + elementHeight + lp.topMargin + elementTop + (int) verticalAlignment);

                // Advance past this element and its margins, matching the hMargin used when the
                // rows were built.
                rowLeft += elementWidth + lp.leftMargin + lp.rightMargin;
            }

            rowTop += rowHeight;
        }
    }

    /* (non-Javadoc)
     * @see ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Its result is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The space for element is affected by the padding
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Starting point for element position and size calculation
        int elementPositionH = 0; //x
        int elementPositionV = 0;
        // Both vertical paddings are counted up front; each row then adds its height.
        elementPositionV += getPaddingTop() + getPaddingBottom();

        int boundingWidth = 0;
        int rowHeight = 0;
        int modeChildWidth;
        int modeChildHeight;
        int sizeChildWidth;
        int sizeChildHeight;

        // Measure each element at one time and use the max size as the FlowLayout's size
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            final boolean lastChild = i == childCount - 1;

            // Ignore the GONE child
            if (child.getVisibility() == GONE) {
                // A GONE last child still closes the final row, so that row's height is counted.
                if (lastChild) {
                    boundingWidth = Math.max(boundingWidth, elementPositionH);
                    elementPositionV += rowHeight;
                }
                continue;
            }

            // Measure the elements to calculate the position in this ViewGroup
            measureChildWithMargins(child, widthMeasureSpec, elementPositionH, heightMeasureSpec, elementPositionV);

            // measureChildWithMargins above is superseded by the explicit measure below, which
            // bounds children by selfWidth and the layout height.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT) {
                //EXACTLY happens when user use 100dp or MATCH_PARENT
                modeChildWidth = MeasureSpec.EXACTLY;
                sizeChildWidth = selfWidth - (lp.leftMargin + lp.rightMargin);
            } else if (lp.width >= 0) {
                modeChildWidth = MeasureSpec.EXACTLY;
                sizeChildWidth = lp.width;
            } else {
                // Use it only when wrap_content
                modeChildWidth = MeasureSpec.AT_MOST;
                sizeChildWidth = selfWidth;
            }

            if (lp.height >= 0) { //EXACTLY happens
                modeChildHeight = MeasureSpec.EXACTLY;
                sizeChildHeight = lp.height;
            } else if (modeHeight == MeasureSpec.UNSPECIFIED) {
                modeChildHeight = MeasureSpec.UNSPECIFIED;
                sizeChildHeight = 0;
            } else {
                // Use it only when wrap_content
                modeChildHeight = MeasureSpec.AT_MOST;
                sizeChildHeight = layoutHeight;
            }

            // To get the exact size of the child
            child.measure(
                    MeasureSpec.makeMeasureSpec(sizeChildWidth, modeChildWidth),
                    MeasureSpec.makeMeasureSpec(sizeChildHeight, modeChildHeight));

            int elementWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // A wrap is needed, a new row is created.
            if (elementPositionH + elementWidth > selfWidth) {
                // Same wrap rule as onLayout: the new row starts with this element's width and
                // height.
                boundingWidth = Math.max(boundingWidth, elementPositionH);
                elementPositionV += rowHeight;
                elementPositionH = elementWidth;
                rowHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            } else {
                // The child is still in the same row
                elementPositionH += elementWidth;
                rowHeight = Math.max(rowHeight, lp.topMargin
                        + child.getMeasuredHeight() + lp.bottomMargin);
            }

            // The last child closes its row here, since no later wrap will.
            if (lastChild) {
                boundingWidth = Math.max(boundingWidth, elementPositionH);
                elementPositionV += rowHeight;
            }
        }

        // To figure out the FlowLayout's real size
        int finalWidth = getPaddingLeft() + getPaddingRight() + boundingWidth;
        // Example: paddings of 8 and 8 with a widest row of 200 give 216, unless the width spec is
        // EXACTLY.
        int finalHeight = elementPositionV;

        // Exact measure specs take the given size
        if (modeWidth == MeasureSpec.EXACTLY) {
            finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (modeHeight == MeasureSpec.EXACTLY) {
            finalHeight = layoutHeight;
        }

        // Setup and keep the true size of the FlowLayout
        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Store per-element layout information.
     */
    public static final class LayoutParams extends MarginLayoutParams {

        /**
         * -1 means no gravity attribute was given.
         */
        public int gravity = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {

                gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);

            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height) {
            // Forced. MATCH_PARENT only
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }

}
