/*
 * A centered row of dot images that highlights the dot for the middle visible item of a
 * RecyclerView laid out by a LinearLayoutManager. The scroll listener recomputes the middle
 * position only when the first visible position changes, then maps it onto the dots modulo count
 * so positions wrap around the dot row. dotViews and count need to be filled before scrolling
 * starts.
 */
package com.mobile.indiapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DisplayUtil;

import com.mobile.indiapp.R;

import java.util.ArrayList;

public class RecyclerIndicator extends LinearLayout {


    public ArrayList<ImageView> dotViews = new ArrayList<>();
    public Drawable selectedDrawable;
    public Drawable normalDrawable;
    public int firstVisible;
    public int middlePosition;
    public int selectedIndex;
    public int count;
    public int lastVisible;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecyclerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAppearance();
    }

    public RecyclerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAppearance();
    }

    /**
     * Clipping is turned off so dots can draw outside their bounds, and the selected and normal
     * drawables are loaded once for reuse on every scroll.
     */
    public final void setupAppearance() {
        setClipChildren(false);
        setClipToPadding(false);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dp2px(getContext(), 5);
        int margin = DisplayUtil.dp2px(getContext(), 5);

        selectedDrawable = getResources().getDrawable(R.drawable.indicator_selcted_bg);
        normalDrawable = getResources().getDrawable(R.drawable.indicator_normal_bg);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int iVisibleFirst = layoutManager.findFirstVisibleItemPosition();
            // Example: first visible 4 and last visible 6 give a middle of 5; with count 3 the dot
            // at index 2 is selected and all others get the normal drawable.
            if (iVisibleFirst != firstVisible) {
                firstVisible = iVisibleFirst;
                lastVisible = layoutManager.findLastVisibleItemPosition();
                int newMiddle = (firstVisible + lastVisible) / 2;
                if (newMiddle != middlePosition) {
                    middlePosition = newMiddle;
                    // count must be positive here; zero makes the modulo throw an
                    // ArithmeticException.
                    selectedIndex = middlePosition % count;
                    for (int i = 0; i < dotViews.size(); i++) {
                        ImageView dotView = dotViews.get(i);
                        Drawable drawable = i == selectedIndex ? selectedDrawable : normalDrawable;
                        dotView.setImageDrawable(drawable);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
}
