/*
 * Header that stretches while pulled and springs back on release. onFinishInflate adds the status
 * bar height to the layout height and initViews looks up the background, indicators and pull area
 * and sets up the pull drawable. onPull accumulates a pull clamped between 0 and a 120dp maximum,
 * and updateLayoutForPull turns it into height, background progress and indicator positions along
 * a quadratic curve. onRelease animates the pull back to zero; onScroll forwards scroll offsets to
 * the drawable and background.
 */
package com.mobile.indiapp.appdetail.component;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.detail.helper.GeometryUtil;
import app.detail.helper.StatusBarUtil;
import app.detail.item.PullDrawable;
import app.detail.item.PullHeader;

import com.mobile.indiapp.R;
import com.mobile.indiapp.appdetail.widget.HeaderBackgroundView;
import com.mobile.indiapp.appdetail.widget.IndicatorView;

public class PullHeaderLayout extends FrameLayout implements PullHeader {

    /**
     * Read once in each constructor and added to the height at inflation.
     */
    public final int statusBarHeight;

    public float pullDistance = 0;

    public PullDrawable pullDrawable;
    public HeaderBackgroundView backgroundView;

    public IndicatorView leftIndicator;
    public IndicatorView rightIndicator;

    public int minHeaderOffset;
    public int maxPullDistance;

    /**
     * Resting height, captured on the first pull; 0 means not yet captured.
     */
    public int cachedHeight;

    public int color;

    public PullHeaderLayout(Context context) {
        super(context);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
    }

    public PullHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
    }

    public PullHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        getLayoutParams().height += statusBarHeight;
        initViews();
    }

    public final void initViews() {
        // minHeaderOffset is 30dp and maxPullDistance 120dp, both converted to pixels.
        minHeaderOffset = GeometryUtil.dpToPx(getContext(), 30, TypedValue.COMPLEX_UNIT_DIP);
        maxPullDistance = GeometryUtil.dpToPx(getContext(), 120, TypedValue.COMPLEX_UNIT_DIP);
        pullDrawable = new PullDrawable(getContext(), Color.RED);
        // The drawable starts at progress minHeaderOffset, in pixels.
        pullDrawable.setProgress(minHeaderOffset);

        View pullLayout = findViewById(R.id.layout_pull_refresh);
        pullLayout.setBackground(pullDrawable);

        backgroundView = findViewById(R.id.bg);
        leftIndicator = findViewById(R.id.left_indicator);
        rightIndicator = findViewById(R.id.right_indicator);

        ImageView icon = findViewById(R.id.icon);

        // Both indicators start fully transparent.
        leftIndicator.setAlpha(0f);
        rightIndicator.setAlpha(0f);
    }

    @Override
    public void onPull(float delta) {
        // Clamped to [0, max]: with a max of 360px, 350 plus a delta of 30 becomes 360, and 10
        // plus a delta of -40 becomes 0.
        pullDistance = Math.min(maxPullDistance, Math.max(0, pullDistance + delta));
        updateLayoutForPull(pullDistance);
    }

    @Override
    public void onRelease() {
        // Each frame applies the animated distance and stores it, so getPullDistance follows the
        // spring-back down to 0.
        ValueAnimator recoverAnimator = ValueAnimator.ofFloat(pullDistance, 0);
        recoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (float) animation.getAnimatedValue();
                applyPullDistance(PullHeaderLayout.this, distance);
                pullDistance = distance;
            }
        });
        // A 500ms return that decelerates with factor 2.
        recoverAnimator.setInterpolator(new DecelerateInterpolator(2));
        recoverAnimator.setDuration(500);
        recoverAnimator.start();
    }

    public static void applyPullDistance(PullHeaderLayout headerLayout, float distance) {
        headerLayout.updateLayoutForPull(distance);
    }

    @Override
    public float getPullDistance() {
        return pullDistance;
    }

    @Override
    public void onScroll(float delta) {
        pullDrawable.setProgress(delta);
        backgroundView.setScrollOffset(delta);
    }

    @Override
    public boolean isAtTop() {
        // At top means attached to a parent with this view's top edge at 0.
        return getParent() != null && getTop() == 0;
    }

    @Override
    public void refresh() {}

    @Override
    public View getView() {
        return this;
    }

    public final void updateLayoutForPull(float distance) {
        // Negative distances are ignored; onPull clamps at 0 and the release animation ends at 0.
        if (distance < 0) {
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // The height measured on the first call is the base for every later pull and is never
        // refreshed.
        if (cachedHeight == 0){
            cachedHeight = getMeasuredHeight();
        }
        params.height = (int) (cachedHeight + distance);
        // Background progress falls from 1 at rest to 0.9 at maximum pull.
        float progress = 1 - distance / maxPullDistance * 0.1f;
        backgroundView.setProgress(progress);
        setLayoutParams(params);

        // As the pull grows, the left indicator's curve parameter goes from 0.2 to 0.15 and the
        // right one's from 0.8 to 0.85, so they move apart.
        translateIndicator(leftIndicator, getMeasuredWidth(), params.height, 0.2f - distance / maxPullDistance * 0.05f);
        translateIndicator(rightIndicator, getMeasuredWidth(), params.height, 0.8f + distance / maxPullDistance * 0.05f);
    }

    // Moves the indicator along the header curve, relative to the curve's midpoint
    public final void translateIndicator(View indicator, int layoutWidth, int layoutHeight, float t) {
        // The curve runs from (0, baseY) to (width, baseY); its control height comes from
        // solveQuadraticT with the middle target layoutHeight - minHeaderOffset. The translation
        // is the offset from the curve's point at t = 0.5, so t = 0.5 means no shift.
        final float startEndY = pullDrawable.getBaseY();
        // Integer division, so a width of 301 gives 150.
        final float midX = layoutWidth / 2;
        final float endX = layoutWidth;
        final int mMidY = layoutHeight - minHeaderOffset;
        final float controlTMidY = 0.5f;
        final float controlMidY = GeometryUtil.solveQuadraticT(mMidY, controlTMidY, startEndY, startEndY);
        float x1 = GeometryUtil.quadraticBezier(t, 0, midX, endX);
        float y1 = GeometryUtil.quadraticBezier(t, startEndY, controlMidY, startEndY);
        float x2 = GeometryUtil.quadraticBezier(0.5f, 0, midX, endX);
        float y2 = GeometryUtil.quadraticBezier(0.5f, startEndY, controlMidY, startEndY);
        indicator.setTranslationX(x1 - x2);
        indicator.setTranslationY(y1 - y2);
    }

    /**
     * backgroundView must already exist, so this needs inflation; the indicators are null-checked.
     */
    public void setColor(int color) {
        this.color = color;
        backgroundView.setColor(color);
        if (null != leftIndicator) {
            leftIndicator.setColor(color);
        }
        if (null != rightIndicator) {
            rightIndicator.setColor(color);
        }
    }

    public int getColor() {
        return color;
    }

    public int getDefaultOffset() {
        return pullDrawable.getOffset();
    }

    /**
     * Changes only the background, leaving the stored color and the indicators as they were.
     */
    public void setHeaderColor(int color) {
        backgroundView.setColor(color);
    }
}
