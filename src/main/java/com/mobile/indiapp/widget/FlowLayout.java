/*
 * Arranges visible children left to right in rows, wrapping to a new row when the next child plus
 * its horizontal margins would not fit in the width left after padding. onMeasure rebuilds the
 * parallel lists lines, lineHeights and lineWidths, one entry per row, and sizes the view from
 * them. onLayout reads those same lists, so it relies on a measure pass having run first. Each row
 * is placed by gravity and rows stack downward by their tallest child. An optional maxLine cap
 * stops adding children, and onLayout collapses the children left out to an empty rect.
 */
package com.mobile.indiapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.mobile.indiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

    /**
     * Rows in measured order; rebuilt by every onMeasure and read by onLayout.
     */
    public List<List<View>> lines = new ArrayList<>();//所有子view，二维数组
    /**
     * Tallest child height of each row including vertical margins, index-aligned with lines;
     * onLayout moves the top down by it.
     */
    public List<Integer> lineHeights = new ArrayList<>();//每行高度
    /**
     * Summed child widths of each row including horizontal margins, index-aligned with lines; used
     * to align centered and right rows.
     */
    public List<Integer> lineWidths = new ArrayList<>();//每行宽度
    /**
     * Scratch row: onMeasure fills it and hands it to lines, and onLayout reassigns it while
     * searching and placing rows, so it holds no lasting meaning between calls.
     */
    public List<View> currentLine = new ArrayList<>();//某一行子view

    /**
     * Any value of 0 or below, including the default -1, means no limit, since onMeasure checks it
     * only when greater than 0.
     */
    public int maxLine = -1;
    public int gravity;

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // A missing attribute gives -1, left alignment.
        gravity = typedArray.getInt(R.styleable.FlowLayout_flow_gravity, -1);

        // When the default locale is right-to-left, left (-1) becomes right (1), right becomes
        // left, and centered (0) stays.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            if (gravity == -1) {
                gravity = 1;
            } else if (gravity == 1) {
                gravity = -1;
            }
        }

        // Recycled only after every attribute has been read, as the styled-attributes API
        // requires.
        typedArray.recycle();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    /**
     * onMeasure and onLayout cast every child's params to MarginLayoutParams, so params of other
     * types are converted here to keep that cast valid.
     */
    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap-content size and zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public int getTotalLine() {
        // Counts rows from the last onMeasure, which always appends a final row, so this is at
        // least 1 after any measure pass.
        return lines.size();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();

        int curTop = getPaddingTop();//记录当前的top位置

        int leftStart = getPaddingLeft();//当左对齐时
        int totalLine = lines.size();

        //可见且已布局过、但不在任何一行中的子view，布局为空
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // A child whose right and bottom are both 0 has not been placed yet or was already
            // collapsed, so no row search is needed.
            if (child.getRight() == 0 && child.getBottom() == 0) {
                continue;
            }

            boolean hasChild = false;
            // Linear search over every row; hasChild stops both loops once the child is found.
            for (int j = 0; j < totalLine; j++) {
                currentLine = lines.get(j);
                for (int k = 0; k < currentLine.size(); k++) {
                    if (child.equals(currentLine.get(k))) {
                        hasChild = true;
                        break;
                    }
                }
                if (hasChild) {
                    break;
                }
            }

            if (!hasChild) {
                // Collapses a child dropped by maxLine so it stops drawing at the position it had
                // in an earlier layout.
                child.layout(0, 0, 0, 0);
            }
        }

        for (int i = 0; i < totalLine; i++) {
            currentLine = lines.get(i);
            int maxHeight = lineHeights.get(i);
            int lineWidth = lineWidths.get(i);

            switch (gravity) {
                case -1: //左对齐
                    leftStart = getPaddingLeft();
                    break;
                case 0: //居中
                    // Centers across the full width, then shifts by the left padding: width 400,
                    // row 200 and left padding 10 give 110.
                    leftStart = (width - lineWidth) / 2 + getPaddingLeft();
                    break;
                case 1: //右对齐
                    //右对齐时，反转该行子view的顺序
                    leftStart = width - (lineWidth + getPaddingLeft()) - getPaddingRight();
                    // Reverses a copy so the row kept in lines keeps its measured order for the
                    // next layout; with width 400, row 200 and padding 10 on each side the row
                    // starts at 180.
                    currentLine = new ArrayList<>(currentLine);
                    Collections.reverse(currentLine);
                    break;
            }

            for (int j = 0; j < currentLine.size(); j++) {
                View view = currentLine.get(j);
                if (view.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                // Margins are applied here exactly as onMeasure counted them, so a row's children
                // together span its lineWidth.
                int start = leftStart + marginLayoutParams.leftMargin;//计算childView的left,top,right,bottom
                int top = curTop + marginLayoutParams.topMargin;
                int end = start + view.getMeasuredWidth();
                int bottom = top + view.getMeasuredHeight();

                view.layout(start, top, end, bottom);//为子View布局
                leftStart += view.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            }
            // Rows touch: the next row starts right below this one's tallest child plus its
            // vertical margins.
            curTop += maxHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All four are cleared because onMeasure can run more than once per layout and each pass
        // rebuilds the rows from scratch.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        //获得flowlayout自己的建议宽高
        int flowWidth = MeasureSpec.getSize(widthMeasureSpec);
        int flowWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int flowHeight = MeasureSpec.getSize(heightMeasureSpec);
        int flowHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int cWidth = 0;//当前行的宽已加view的总和,包括marginleft和marginright
        int cHeight = 0;//当前行的高，当前行中高度最高的view
        int maxWidth = 0;//除过最后一行的其他行中宽最大的
        int maxHeight = 0;//除过从第一到最后一行前一行的高度总和

        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            // Measures against the parent's full specs; margins are added separately below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;

            //当前行加上该child后超过flowLayout的可用宽度，换行
            if (cWidth + childWidth > flowWidth - getPaddingLeft() - getPaddingRight()) {
                // The cap is checked before a row is closed. With maxLine 2, the first overflow
                // closes row 1, then the second sees 1 + 1 >= 2 and breaks. The open row is
                // appended after the loop, and the remaining children get no row.
                if (maxLine > 0 && (lines.size() + 1) >= maxLine) {
                    break;
                }
                // The first child alone is wider than the space: it gets a row of its own, closed
                // right away, and the continue below keeps it from being added again.
                if (i == 0 && maxWidth == 0 && cWidth == 0 && maxHeight == 0 && cHeight == 0) { //只有一个就超过了
                    currentLine.add(child);
                    maxWidth = cWidth = childWidth;
                    maxHeight = cHeight = childHeight;
                } else { //行数多于1行的情况
                    // Folds the row just finished into the running totals before it is stored.
                    maxWidth = Math.max(maxWidth, cWidth);
                    maxHeight += cHeight;
                }
                lineHeights.add(cHeight);//将每一行的高度cHeight add到lineHeights
                lineWidths.add(cWidth);
                lines.add(currentLine);//将当前行的所有view进入lines
                currentLine = new ArrayList<>();//重置currentLine
                // Holds only after the branch above has given the first wide child its own row.
                if (i == 0 && maxWidth > 0 && maxHeight > 0) {
                    cWidth = 0;
                    cHeight = 0;
                    continue;
                }
                cWidth = 0;//将cWidth设为0，
                cHeight = 0;
            }
            cWidth += childWidth;//本次听child一行
            cHeight = Math.max(cHeight, childHeight);
            currentLine.add(child);
        }

        // Closes the last row even when it is empty, so lines holds at least one row after every
        // pass.
        maxWidth = Math.max(cWidth, maxWidth);
        maxHeight += cHeight;
        lineHeights.add(cHeight);
        lineWidths.add(cWidth);
        lines.add(currentLine);

        // EXACTLY keeps the given size; otherwise content plus padding, e.g. widest row 300 with
        // 16 on each side gives 332, and rows of 40 and 50 with 8 top and bottom give 106.
        int realWidth = (flowWidthMode == MeasureSpec.EXACTLY) ? flowWidth : maxWidth + getPaddingLeft() + getPaddingRight();
        int realHeight = (flowHeightMode == MeasureSpec.EXACTLY) ? flowHeight : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(realWidth, realHeight);
    }


    public void setMaxLine(int maxLine) {
        // Only stored; takes effect on the next measure pass, which this setter does not request.
        this.maxLine = maxLine;
    }
}
