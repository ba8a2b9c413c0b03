/*
 * Lays out visible children as rows of tags that wrap at the available width, packed either from
 * the left or centred within each row. onMeasure must run first. It measures each visible child,
 * decides where rows break, and stores each child's row and position in its TagLayoutParams.
 * onLayout then reads those stored values, and layoutMode chooses between layoutStartRows and
 * layoutCenteredRows, which gathers each row in lineViews before handing it to layoutLine.
 */
package com.mobile.indiapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.util2.DisplayUtil;

import java.util.ArrayList;

public class TagGroupLayout extends ViewGroup {

    public static final int[] CHECKED_BUTTON_ATTRS = new int[]{android.R.attr.checkedButton};
    public int defaultVerticalSpacing = 8;
    public int defaultHorizontalSpacing = 10;
    /**
     * Holds the row that layoutCenteredRows is currently gathering; layoutLine empties it after
     * placing the views, so it is empty between rows.
     */
    public ArrayList<View> lineViews = new ArrayList<>();
    /**
     * Compared with Gravity constants in onLayout: Gravity.LEFT (3, the default) selects
     * layoutStartRows, Gravity.CENTER_HORIZONTAL selects layoutCenteredRows, and any other value
     * positions no children.
     */
    public int layoutMode = 3;
    public int verticalSpacing;
    public int horizontalSpacing;

    public TagGroupLayout(Context context) {
        this(context, null);
    }

    public TagGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default spacings are given in dp and converted to pixels once here; all later code
        // reads only these pixel fields.
        verticalSpacing = DisplayUtil.dp2px(getContext(), defaultVerticalSpacing);
        horizontalSpacing = DisplayUtil.dp2px(getContext(), defaultHorizontalSpacing);
        TypedArray a = context.obtainStyledAttributes(attrs, CHECKED_BUTTON_ATTRS);
        a.getInt(0, -1);
        a.recycle();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TagGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        verticalSpacing = DisplayUtil.dp2px(getContext(), defaultVerticalSpacing);
        horizontalSpacing = DisplayUtil.dp2px(getContext(), defaultHorizontalSpacing);

        TypedArray a = context.obtainStyledAttributes(attrs,
                CHECKED_BUTTON_ATTRS, defStyle, defStyle);
        a.getInt(0, -1);
        a.recycle();
    }

    public final void layoutCenteredRows() {
        int width = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            TagLayoutParams tagLayoutParams =
                    (TagLayoutParams) child.getLayoutParams();
            lineViews.add(child);
            width += child.getMeasuredWidth();
            int next = i + 1;
            while (next < childCount && getChildAt(next).getVisibility() == View.GONE) next++;
            if (next < childCount) {
                View nextChild = getChildAt(next);
                TagLayoutParams nextTagLayoutParams =
                        (TagLayoutParams) nextChild.getLayoutParams();
                if (tagLayoutParams.line < nextTagLayoutParams.line) {
                    int usedHeight = child.getMeasuredHeight();
                    layoutLine(width, usedHeight, tagLayoutParams);
                    width = 0;
                }
            } else {
                int usedHeight = child.getMeasuredHeight();
                layoutLine(width, usedHeight, tagLayoutParams);
            }
        }

    }

    /**
     * Places the lineViews children side by side on row tagLayoutParams.line; width excludes
     * spacing, which is added here, and the row top uses usedHeight, so rows are evenly spaced
     * only when children share one height.
     */
    public final void layoutLine(int width, int usedHeight,
                            TagLayoutParams tagLayoutParams) {
        int measuredWidth = getMeasuredWidth();
        //the free space
        int free =
                measuredWidth - getPaddingLeft() - getPaddingRight() - width
                        - (lineViews.size() - 1) * horizontalSpacing;
        // Half of the free space goes on the left. Example: measured width 300, no padding, two
        // 100px children, spacing 10: free = 90, left = 45, so the children cover 45–145 and
        // 155–255.
        int left = getPaddingLeft() + free / 2;

        int top =
                getPaddingTop() + tagLayoutParams.line * (verticalSpacing + usedHeight);


        for (int i = 0; i < lineViews.size(); i++) {
            View view = lineViews.get(i);
            int leftOffset = left + view.getMeasuredWidth();
            view.layout(left, top, leftOffset, top + view.getMeasuredHeight());
            left = leftOffset + horizontalSpacing;

        }
        lineViews.clear();

    }

    /**
     * Resets left to paddingLeft when indexInLine is 0, which onMeasure assigns only to the first
     * child of a wrapped row; row 0 needs no reset because left already starts there.
     */
    public final void layoutStartRows() {
        int left = getPaddingLeft();
        int top;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            TagLayoutParams tagLayoutParams =
                    (TagLayoutParams) child.getLayoutParams();
            if (tagLayoutParams.indexInLine == 0) {
                //A new line
                left = getPaddingLeft();
            }
            int right = left + child.getMeasuredWidth();
            top = getPaddingTop() + tagLayoutParams.line * (verticalSpacing + child.getMeasuredHeight());
            child.layout(left, top, right, top + child.getMeasuredHeight());
            left = right + verticalSpacing;
        }


    }

    /**
     * The measure and layout passes cast each child's params to TagLayoutParams, and these
     * overrides create that type.
     */
    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new TagLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new TagLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new TagLayoutParams(getContext(), attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if(this.layoutMode == Gravity.LEFT) {
            this.layoutStartRows();
        } else if(this.layoutMode == Gravity.CENTER_HORIZONTAL) {
            this.layoutCenteredRows();
        }
    }

    /**
     * Uses the spec's full width. Example: content width 300, horizontal spacing 10, three 100px
     * children: the running width goes 100→110, then 210→220, then 320 > 300, so the third child
     * starts row 1; two 40px rows with verticalSpacing 8 give 88 plus padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = this.getChildCount();

        if(childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int sizeWidth = specWidthSize;
        int sizeHeight = 0;
        //the width,height,number of current line
        int widthCount = 0;
        int line = 0, tallestChild = 0,numberOfItemsOnTheLine = 0;

        int widthDesired = widthCount + specWidthSize - getPaddingLeft() - getPaddingRight();
        for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }
            TagLayoutParams params = (TagLayoutParams) child.getLayoutParams();

            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            widthCount += child.getMeasuredWidth();
            tallestChild = child.getMeasuredHeight();
            // Only a wrapping child gets indexInLine 0, and the running width restarts at its
            // width alone; children on row 0 count from 1.
            if(widthCount > widthDesired) {
                ++line;
                numberOfItemsOnTheLine = 0;
                widthCount = child.getMeasuredWidth();
            } else {
                widthCount = widthCount + this.horizontalSpacing;
                ++numberOfItemsOnTheLine;
            }
            params.indexInLine = numberOfItemsOnTheLine;
            params.line = line;
        }
        sizeHeight = (line + 1) * tallestChild + getPaddingTop() + getPaddingBottom();

        sizeHeight = sizeHeight + line * this.verticalSpacing;

        this.setMeasuredDimension(sizeWidth, sizeHeight);
    }

    /**
     * line is the zero-based row; indexInLine is 0 only for the first child of rows after the
     * first.
     */
    public class TagLayoutParams extends LayoutParams {
        public int line = 0;
        public int indexInLine = 0;

        public TagLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public TagLayoutParams(int width, int height) {
            super(width, height);
        }

        public TagLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
