/*
 * A pull-to-refresh container holding a header it inflates itself (arrow, spinner and status text)
 * and one content child, the target. onInterceptTouchEvent claims the gesture once the finger
 * moves down past the touch slop, but only while the target can't scroll up and no refresh is
 * running. onTouchEvent then shifts the target and the header together by a damped distance and
 * switches the header text. On release past the trigger distance it animates to the refresh offset
 * and calls OnRefreshListener; otherwise it animates back to 0. mCurrentTargetOffset is the shared
 * position: setTargetOffsetTop updates it and onLayout re-applies it, so layout passes keep the
 * pulled position. Callers end a refresh with setRefreshing(false).
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

public class PullRefreshLayout extends ViewGroup {

    private static final int INVALID_POINTER = -1;
    /**
     * Scales finger travel before use; a 100 px downward move counts as 50 px of pull.
     */
    private static final float DRAG_RATE = .5f;
    /**
     * Header states used by setStatus; NORMAL shows the arrow, TO_REFRESH shows the arrow flipped
     * and REFRESHING shows the spinner.
     */
    public final static int STATUS_NORMAL = 0;
    public final static int STATUS_TO_REFRESH = 1;
    public final static int STATUS_REFRESHING = 2;


    public RelativeLayout headerView;
    public ImageView progressView;
    public ImageView arrowView;
    public TextView statusText;
    public int headerHeight;
    public int activePointerId;
    /**
     * True only for refreshes started by a gesture; setRefreshing passes false, so the listener is
     * not called for refreshes set by code.
     */
    public boolean mShouldNotify;
    public boolean mRefreshing;
    public Interpolator mInterpolator;
    public View mTarget;
    public OnRefreshListener mListener;
    public int mAnimationDuration;
    public boolean mIsBeingDragged;
    public float mInitialMotionY;
    /**
     * Pull distance, after DRAG_RATE, that must be exceeded to start a refresh; it equals
     * mFinalOffset.
     */
    public int mRefreshTriggerOffset;
    /**
     * Extra distance added to the header's bottom edge relative to the target's top.
     */
    public int mProgressViewOffset = 0;
    /**
     * Position of the header among the children, used to draw it last; -1 if it is not found
     * during measuring.
     */
    public int mChildIndex;
    public int mFinalOffset;
    /**
     * The target's current top minus the top padding, in px; 0 means it sits in its resting place.
     */
    public int mCurrentTargetOffset;
    /**
     * Offset captured when an animation starts; the animations interpolate away from it.
     */
    public int mStartingOffset;
    public int mTouchSlop;
    /**
     * 3 matches none of the states, so the first setStatus call always applies.
     */
    public int currentStatus = 3;

    /**
     * Started on the header but moves both views through moveToFraction; applyTransformation
     * serves only as a per-frame callback here.
     */
    public final Animation mAnimateToStartPosition = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            moveToFraction(interpolatedTime);
        }
    };

    public final Animation mAnimateToRefreshPosition = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: start 80 px and final 64 px at interpolatedTime 0.5 give targetTop 80 +
            // (-16 * 0.5) = 72; offset is the change from the current top, as setTargetOffsetTop
            // expects.
            int targetTop = mStartingOffset + (int) ((mFinalOffset - mStartingOffset) * interpolatedTime);
            int offset = targetTop - (mTarget.getTop() - getPaddingTop());
            setTargetOffsetTop(offset, false);
        }
    };

    public Animation.AnimationListener mRefreshListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            headerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If refreshing was switched off while this animation ran, the else branch hides the
            // header and returns to the start position.
            if (mRefreshing) {
                if (mShouldNotify) {
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
            } else {
                headerView.setVisibility(View.GONE);
                animateToStartPosition();
            }
            // Re-reads the real position so later drags and layouts start from where the animation
            // actually stopped.
            mCurrentTargetOffset = mTarget.getTop() - getPaddingTop();
        }
    };
    public Animation.AnimationListener mToStartListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            headerView.setVisibility(View.GONE);
            mCurrentTargetOffset = mTarget.getTop() - getPaddingTop();
        }
    };


    public int getFinalOffset() {
        return mFinalOffset;
    }


    // Draws the header last so it stays on top of the target.
    @Override
    public int getChildDrawingOrder(int childCount, int position) {
        // Example: three children with the header at index 0 draw in the order 1, 2, 0, so the
        // header draws over the target.
        if (mChildIndex < 0) {
            return position;
        } else if (position == childCount - 1) {
            return mChildIndex;
        } else if (position >= mChildIndex) {
            return position + 1;
        } else {
            return position;
        }
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, com.mobile.indiapp.R.styleable.PullRefreshLayout);
        a.getInteger(com.mobile.indiapp.R.styleable.PullRefreshLayout_prl_type, 0);
        a.recycle();
        // Decelerating curve, factor 2, shared by both offset animations.
        mInterpolator = new DecelerateInterpolator(2.0f);
        mTouchSlop = ViewConfiguration.get(NineAppsApplication.getContext()).getScaledTouchSlop();
        mAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // The refresh rest position is 64 dp, and the trigger distance is set to the same value,
        // so a refresh settles exactly at the release threshold.
        mFinalOffset = dpToPx(64);
        mRefreshTriggerOffset = mFinalOffset;
        // Added during construction, so children inflated from XML afterwards come after it in the
        // child list.
        headerView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_header, null);
        arrowView = headerView.findViewById(R.id.custom_header_arrow);
        progressView = headerView.findViewById(R.id.custom_header_pro);
        statusText = headerView.findViewById(R.id.custom_header_text);
        // The header is 60 dp tall and is measured to exactly this height.
        headerHeight = dpToPx(50 + 10);
        headerView.setVisibility(View.GONE);
        addView(headerView);
        setWillNotDraw(false);
        // Without this, getChildDrawingOrder would not be consulted.
        setChildrenDrawingOrderEnabled(true);
    }


    /**
     * Runs its search only while mTarget is null, so the first target found is kept. With no child
     * other than the header, mTarget stays null and measuring and layout return early.
     */
    public final void ensureTarget() {
        // The last child that is not the header becomes the scroll target.
        if (mTarget == null) {
            if (getChildCount() > 0) {
                for (int index = 0; index < getChildCount(); index++) {
                    final View childView = getChildAt(index);
                    if(childView != headerView) {
                        mTarget = childView;
                    }
                }
            }
        }
    }


    /**
     * Sets the top offset of the refresh header and hides it.
     *
     * @param offset The top offset for the refresh view.
     */
    public void setProgressViewOffset(int offset) {
        // Hides the header; the new offset takes effect in the next onLayout.
        this.headerView.setVisibility(View.GONE);

        this.mProgressViewOffset = offset;
        headerView.invalidate();
    }

    /**
     * Notify the widget that refresh state has changed. Do not call this when
     * refresh is triggered by a swipe gesture.
     *
     * @param refreshing Whether or not the view should show refresh progress.
     */
    public void setRefreshing(boolean refreshing) {
        // Only a real change of state starts an animation.
        if (refreshing != mRefreshing) {
            setRefreshingState(refreshing, false /* notify */);
        }
    }

    public final void setRefreshingState(boolean refreshing, boolean notify) {
        if (mRefreshing != refreshing) {
            // Read by mRefreshListener when the refresh animation ends.
            mShouldNotify = notify;
            ensureTarget();

            mRefreshing = refreshing;
            if (mRefreshing) {
                animateToRefreshPosition();
            } else {
                animateToStartPosition();
            }
        }
    }

    public final void onSecondaryPointerUp(MotionEvent ev) {
        // When the active pointer lifts, tracking moves to the other of the first two pointers:
        // index 1 if the lifted one was 0, otherwise 0.
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    public final void moveToFraction(float fraction) {
        // Moves linearly from mStartingOffset to 0; example: start 120 px at fraction 0.25 gives
        // targetTop 120 - 30 = 90.
        int targetTop = mStartingOffset - (int) (mStartingOffset * fraction);
        int offset = targetTop - (mTarget.getTop() - getPaddingTop());
        setTargetOffsetTop(offset, false);
    }

    public final void animateToRefreshPosition() {
        // Each run starts from the current offset, so an animation interrupted mid-way continues
        // from where the views are.
        mStartingOffset = mCurrentTargetOffset;
        mAnimateToRefreshPosition.reset();
        mAnimateToRefreshPosition.setDuration(mAnimationDuration);
        mAnimateToRefreshPosition.setInterpolator(mInterpolator);
        mAnimateToRefreshPosition.setAnimationListener(mRefreshListener);
        // Clearing first keeps an earlier offset animation from driving the views at the same
        // time.
        headerView.clearAnimation();
        headerView.startAnimation(mAnimateToRefreshPosition);
    }

    public final void animateToStartPosition() {
        mStartingOffset = mCurrentTargetOffset;
        mAnimateToStartPosition.reset();
        mAnimateToStartPosition.setDuration(mAnimationDuration);
        mAnimateToStartPosition.setInterpolator(mInterpolator);
        mAnimateToStartPosition.setAnimationListener(mToStartListener);
        headerView.clearAnimation();
        headerView.startAnimation(mAnimateToStartPosition);
    }

    /**
     * offset is a change, not a position: the target and the header move by the same amount, and
     * the header is raised above the target.
     */
    public final void setTargetOffsetTop(int offset, boolean requiresUpdate) {
        Log.i("setTargetOffsetTop:", "offset:" + offset);
        mTarget.offsetTopAndBottom(offset);
        headerView.bringToFront();
        headerView.offsetTopAndBottom(offset);
        mCurrentTargetOffset = mTarget.getTop() - getPaddingTop();
        // An explicit invalidate is issued only below Honeycomb.
        if (requiresUpdate && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);

        // No interception while disabled, while the target can still scroll up, or while a refresh
        // is running.
        if (!isEnabled() || canChildScrollUp() || mRefreshing) {
            // Fail fast if we're not in a state where a swipe is possible
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A shift of 0 moves nothing but raises the header and refreshes
                // mCurrentTargetOffset.
                setTargetOffsetTop(0, true);
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                mIsBeingDragged = false;
                final float initialMotionY = getMotionEventY(ev, activePointerId);
                // -1 is getMotionEventY's result when the pointer is not in the event.
                if (initialMotionY == -1) {
                    return false;
                }
                mInitialMotionY = initialMotionY;
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == INVALID_POINTER) {
                    return false;
                }

                final float y = getMotionEventY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                final float yDiff = y - mInitialMotionY;
                // Only downward movement beyond the slop starts a drag; once this returns true,
                // later events go to onTouchEvent.
                if (yDiff > mTouchSlop && !mIsBeingDragged) {
                    mIsBeingDragged = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }

        return mIsBeingDragged;
    }

    /**
     * Returns -1 when the pointer id is not part of this event.
     */
    public final float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    public final boolean canChildScrollUp() {
        // Below ICS, a list counts as scrollable up if its first visible item is past 0 or its
        // first child starts above its top padding; other views check scrollY. Otherwise the
        // platform check is used with direction -1, meaning up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return mTarget.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mTarget, -1);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mTarget == null) {
            return;
        }

        // The target gets exactly this view's inner size; the header gets the same width and
        // headerHeight tall.
        int widthMeasureSpecc = MeasureSpec.makeMeasureSpec(getMeasuredWidth() -
                getPaddingRight() - getPaddingLeft(), MeasureSpec.EXACTLY);
        int heightMeasureSpecc = MeasureSpec.makeMeasureSpec(getMeasuredHeight() -
                getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        mTarget.measure(widthMeasureSpecc, heightMeasureSpecc);

        headerView.measure(widthMeasureSpecc, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        // Recomputed on every measure pass so the drawing order follows changes to the child list.
        mChildIndex = -1;
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) == headerView) {
                mChildIndex = index;
                break;
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ensureTarget();
        if (mTarget == null) {
            return;
        }

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int left3dPadding = getPaddingLeft();
        int top3dPadding = getPaddingTop();
        int right3dPadding = getPaddingRight();
        int bottom3dPadding = getPaddingBottom();

        int childLeft = left3dPadding;
        // The target is pushed down by the pull offset but keeps its full height, so it extends
        // below the bottom edge while pulled.
        int childTop = mCurrentTargetOffset + top3dPadding;
        int childRight = width + left3dPadding - right3dPadding;
        int childBottom = height + top3dPadding - bottom3dPadding + mCurrentTargetOffset;
        mTarget.layout(childLeft, childTop,
                childRight, childBottom);

        // The header sits directly above the target.
        int progressTop = mProgressViewOffset + mCurrentTargetOffset;
        headerView.layout(childLeft, progressTop - headerHeight,
                childRight, progressTop);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an active drag, events get the default handling.
        if (!mIsBeingDragged) {
            return super.onTouchEvent(event);
        }

        final float yDiff;
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }

                final float y = MotionEventCompat.getY(event, pointerIndex);
                yDiff = y - mInitialMotionY;
                final float scrollTop = yDiff * DRAG_RATE;
                // Example at density 1 (trigger and final both 64 px): a 60 px finger move gives
                // scrollTop 30, dragPercent 0.47 and no tension, so targetY is 30. A 200 px move
                // gives scrollTop 100, dragPercent 1, tension 0.5625 to 0.2417, extraMove 30.9 and
                // targetY 94. Pull beyond the trigger is capped at twice mFinalOffset, 128 px.
                float originalDragPercent = scrollTop / mRefreshTriggerOffset;

                // A finger moved above its starting point returns without moving the views.
                if (originalDragPercent < 0) {
                    return false;
                }
                float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
                float extraOffset = Math.abs(scrollTop) - mRefreshTriggerOffset;
                float slingshotDist = mFinalOffset;
                float tensionSlingshotPercent =
                        Math.max(0, Math.min(extraOffset, slingshotDist * 2) / slingshotDist);
                float tensionPercent = (float) ((tensionSlingshotPercent / 4f) - Math.pow(
                        (tensionSlingshotPercent / 4f), 2f)) * 2f;
                float extraMove = slingshotDist * tensionPercent * 2f;

                int targetY = (int) ((slingshotDist * dragPercent) + extraMove);
                if (headerView.getVisibility() != View.VISIBLE) {
                    headerView.setVisibility(View.VISIBLE);
                }
                // The state is decided from scrollTop, the same value tested on release, not from
                // the damped targetY.
                if (scrollTop > mRefreshTriggerOffset) { // pulled past the refresh threshold
                    setStatus(STATUS_TO_REFRESH);
                } else {
                    setStatus(STATUS_NORMAL);
                }
                // Converts the absolute targetY into the change that setTargetOffsetTop expects.
                setTargetOffsetTop(targetY - mCurrentTargetOffset, true);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                int idx = MotionEventCompat.getActionIndex(event);
                // The newly touching finger becomes the tracked pointer.
                activePointerId = MotionEventCompat.getPointerId(event, idx);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activePointerId == INVALID_POINTER) {
                    return false;
                }

                final float y2 = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                yDiff = y2 - mInitialMotionY;
                final float scrollY = yDiff * DRAG_RATE;
                mIsBeingDragged = false;
                // Past the threshold, the views animate to mFinalOffset and the listener is called
                // when the animation ends; otherwise the views animate back to 0.
                if (scrollY > mRefreshTriggerOffset) {
                    setRefreshingState(true /* refreshing */, true /* notify */);
                    setStatus(STATUS_REFRESHING);
                } else {
                    mRefreshing = false;
                    animateToStartPosition();
                    setStatus(STATUS_NORMAL);
                }
                activePointerId = INVALID_POINTER;
                // Returning false after a release leaves the drag state cleared for the next
                // gesture.
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }
        return true;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public final int dpToPx(int dp) {
        // Result truncated to int; for example, 64 dp at density 2.0 gives 128 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public void startSpinning(final ImageView imageView) {
        // Spins about the view's center once per second, repeating until progressView's animation
        // is cleared.
        RotateAnimation rotate = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(lin);
        rotate.setDuration(1000);
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
    }

    public final void updateArrowRotation(int status) {
        float from = 0f, to = 0f;
        // NORMAL turns the arrow from 180 to 360 and TO_REFRESH from 0 to 180; fillAfter keeps the
        // end angle. Any other status gives a 0-to-0 turn.
        if (status == STATUS_NORMAL) {
            from = 180f;
            to = 360f;
        } else if (status == STATUS_TO_REFRESH) {
            from = 0f;
            to = 180f;
        }
        arrowView.clearAnimation();
        RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(100);
        rotate.setFillAfter(true);
        arrowView.startAnimation(rotate);
    }

    public void setStatus(int status) {
        // Repeated calls with the same state do nothing, so the arrow animates only on
        // transitions.
        if (currentStatus == status) return;
        if (status == STATUS_NORMAL) {
            statusText.setText(R.string.pull_to_refresh);
            arrowView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            progressView.clearAnimation();
            updateArrowRotation(status);
        } else if (status == STATUS_TO_REFRESH) {
            statusText.setText(R.string.release_to_refresh);
            arrowView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            progressView.clearAnimation();
            updateArrowRotation(status);
        } else if (status == STATUS_REFRESHING) {
            statusText.setText(R.string.refreshing);
            arrowView.setVisibility(View.GONE);
            arrowView.clearAnimation();
            progressView.setVisibility(View.VISIBLE);
            startSpinning(progressView);
        }
        currentStatus = status;
    }

    public static interface OnRefreshListener {
        public void onRefresh();
    }

}
