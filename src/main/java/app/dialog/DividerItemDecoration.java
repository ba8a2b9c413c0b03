/*
 * Draws divider lines between items of a linear RecyclerView and reserves space for them.
 * getItemOffsets adds dividerSize below each item in a vertical list, or to its right in a
 * horizontal one. onDraw paints matching rectangles in dividerColor through drawHorizontal or
 * drawVertical. The fields have no setters, so Builder fills them, and hideFirst and hideLast drop
 * the first or last divider.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

/**
 * 分割线 Item装饰类
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Thickness in pixels, used both as the item offset and as the drawn rectangle's width or
     * height.
     */
    private int dividerSize;
    /**
     * Passed to Paint.setColor; a value of 0 stops onDraw from drawing, while the offsets are
     * still reserved.
     */
    private int dividerColor;
    private int dividerOffset;
    private int paddingStart;
    private int paddingEnd;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Either LinearLayoutManager.VERTICAL or HORIZONTAL, as Builder.build enforces.
     */
    private int orientation;
    private boolean hideLast = false;
    private boolean hideFirst = false;

    /**
     * 绘制垂直分隔线，用于水平方向的列表，
     * 线画在每个 item 的左侧
     */
    private void drawVertical(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Lines span the list's height minus its own padding and the extra top and bottom padding.
        int top = parent.getPaddingTop() + paddingTop;
        int bottom = parent.getHeight() - parent.getPaddingBottom() - paddingBottom;
        int cCount = parent.getChildCount();
        int maxSize = cCount - 1;
        for (int i = 0; i < cCount; i++) {
            // Skipping goes by index among attached children, so hideFirst and hideLast apply to
            // the first and last child currently laid out, not to adapter positions.
            if (hideFirst && i == 0 || hideLast && (i >= maxSize)) {
                continue;
            }

            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line ends at the child's left edge, counting margin and translation. With left
            // 100, margin 0, translation 0 and size 4, the rect spans x 96 to 100.
            int left = child.getLeft() + params.leftMargin
                    + Math.round(ViewCompat.getTranslationX(child))
                    - dividerSize;
            int right = left + dividerSize;

            Rect rect = new Rect(left, top, right, bottom);
            drawRect(canvas, rect);
        }
    }


    /**
     * 绘制水平分隔线，用于垂直方向的列表，
     * 线画在每个 item 的下方
     */

    private void drawHorizontal(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Lines run from the list's left padding plus paddingStart to its right edge minus its
        // padding and paddingEnd.
        int left = parent.getPaddingLeft() + paddingStart;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;
        int cCount = parent.getChildCount();
        int maxSize = cCount - 1;
        for (int i = 0; i < cCount; i++) {
            if (hideFirst && i == 0 || hideLast && (i >= maxSize)) {
                continue;
            }
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts just under the child's bottom margin and follows its Y translation.
            // With bottom 200, margin 8 and size 2, it spans y 208 to 210.
            int top = child.getBottom() + params.bottomMargin
                    + Math.round(ViewCompat.getTranslationY(child));
            int bottom = top + dividerSize;
            Rect rect = new Rect(left, top, right, bottom);
            drawRect(canvas, rect);
        }
    }


    /**
     * Offsets go by adapter position: in a list of 5 with hideLast, position 4 gets an empty rect
     * and the others get dividerSize. Without an adapter, neither hide rule applies.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            if (hideFirst && parent.getAdapter() != null && parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0);
            } else if (hideLast && parent.getAdapter() != null && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, dividerSize);
            }
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {

            if (hideFirst && parent.getAdapter() != null && parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0);
            } else if (hideLast && parent.getAdapter() != null && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, dividerSize, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Color value 0 is fully transparent, so all drawing is skipped.
        if (dividerColor == 0) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(canvas, parent, state);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVertical(canvas, parent, state);
        }
    }

    private void drawRect(Canvas canvas, Rect rect) {
        Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        canvas.drawRect(rect, dividerPaint);
    }

    /**
     * Collects settings and copies them into a new decoration in build; orientation defaults to
     * VERTICAL and every size to 0.
     */
    public static class Builder {
        private int dividerSize;
        private int dividerColor;
        private int dividerOffset;
        private int paddingStart;
        private int paddingEnd;
        private int paddingTop;
        private int paddingBottom;
        private int orientation = LinearLayoutManager.VERTICAL;
        private boolean hideLast = false;
        private boolean hideFirst = false;


        public Builder setHideFirst(boolean hideFirst) {
            this.hideFirst = hideFirst;
            return this;
        }

        public Builder setHideLast(boolean hideLast) {
            this.hideLast = hideLast;
            return this;
        }

        public Builder setPaddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
            return this;
        }

        public Builder setPaddingEnd(int paddingEnd) {
            this.paddingEnd = paddingEnd;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setDividerSize(int dividerSize) {
            this.dividerSize = dividerSize;
            return this;
        }

        public DividerItemDecoration build() {
            // Any other value throws IllegalArgumentException, because getItemOffsets and onDraw
            // would otherwise match neither branch and do nothing.
            if (orientation == LinearLayoutManager.VERTICAL || orientation == LinearLayoutManager.HORIZONTAL) {
                DividerItemDecoration decoration = new DividerItemDecoration();
                decoration.hideFirst = hideFirst;
                decoration.hideLast = hideLast;
                decoration.dividerColor = dividerColor;
                decoration.dividerOffset = dividerOffset;
                decoration.orientation = orientation;
                decoration.paddingStart = paddingStart;
                decoration.paddingEnd = paddingEnd;
                decoration.paddingTop = paddingTop;
                decoration.paddingBottom = paddingBottom;
                decoration.dividerSize = dividerSize;
                return decoration;
            } else {
                throw new IllegalArgumentException("orientation is wrong");
            }
        }
    }

}
