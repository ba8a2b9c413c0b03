/*
 * A vertical container holding a text view and a toggle button. When collapsed, the text is
 * clamped to one line's height. `onMeasure` computes the full text height once per `setText`. A
 * click animates the layout height between the collapsed and full heights, blocks child touches
 * while it runs, and records the new state in `expandStates` at `position` when that array is set.
 * When the view is detached, the animation is stopped and the view snaps to its final state.
 */
package com.mobile.indiapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.indiapp.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface OnExpandStateChangeListener{
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    public TextView contentView;
    public ImageButton expandButton;
    /**
     * A value of 0 means the full height has not been measured for the current text; `setText`
     * resets it and `onMeasure` fills it in.
     */
    public int fullHeight;
    public int collapsedHeight;
    /**
     * True while collapsed. Clicks flip it, and detaching forces it back to true when no full
     * height is known.
     */
    public boolean collapsed = true;

    public boolean intercepting;
    public int animationDuration;
    public float alphaFrom;
    /**
     * Height of everything in this layout besides the text, taken at click time. Adding it to a
     * text height gives the layout height.
     */
    public int extraHeight;
    public Drawable collapseDrawable;
    public Drawable expandDrawable;
    public OnExpandStateChangeListener expandStateListener ;
    /**
     * Keyed by `position`; each value is the collapsed flag, so true means collapsed.
     */
    public SparseBooleanArray expandStates;
    public int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener expandStateChangeListener) {
        this.expandStateListener = expandStateChangeListener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setText(CharSequence text) {
        contentView.setText(text);
        // Forces `onMeasure` to measure the new text. The button is shown until that pass finds a
        // single line.
        fullHeight = 0;
        expandButton.setVisibility(VISIBLE);
        // Empty text hides the whole view; `initAttributes` also starts it as `GONE`.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(!TextUtils.isEmpty(contentView.getText())) {
            if (fullHeight == 0) {
                // A separate `StaticLayout` at the content width gives the unclamped text height,
                // which the max-height limit on `contentView` would otherwise hide. It relies on
                // `contentView` already having a layout after `super.onMeasure`.
                StaticLayout layout = new StaticLayout(contentView.getText(), contentView.getPaint(),
                        contentView.getMeasuredWidth(),
                        contentView.getLayout().getAlignment(),
                        contentView.getLayout().getSpacingMultiplier(),
                        contentView.getLayout().getSpacingAdd(), false);

                fullHeight = layout.getHeight();

                if(layout.getLineCount() <= 1) {
                    // A single line has nothing to expand.
                    expandButton.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            // The height arithmetic assumes the text and the button are stacked vertically.
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // `contentView` shares this listener, so taps on the text are also ignored while the text
        // fits on one line.
        if(expandButton.getVisibility() != VISIBLE)
            return;
        collapsed = !collapsed;
        expandButton.setImageDrawable(collapsed? collapseDrawable:expandDrawable);

        if(expandStates != null) {
            expandStates.put(position, collapsed);
        }

        // `onInterceptTouchEvent` returns this flag, so children get no touches until the
        // animation ends.
        intercepting = true;
        // For example, with a layout 120px tall and text 40px tall, `extraHeight` is 80.
        // Collapsing from a full height of 200 then animates the layout from 280 to 120.
        extraHeight = getHeight() - contentView.getHeight();
        Animation animation;
        if (collapsed) {
            animation = new ExpandAnimation(this, fullHeight + extraHeight, collapsedHeight + extraHeight);
        } else {
            animation = new ExpandAnimation(this, collapsedHeight + extraHeight, fullHeight + extraHeight);
        }
        // Keeps the end state after the animation finishes, until `onAnimationEnd` clears it.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                intercepting = false;
                if(expandStateListener != null){
                    expandStateListener.onExpandStateChanged(contentView, !collapsed);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Drops the text to `alphaFrom` at the start; `applyTransformation` then ramps it
                // back up to 1.
                setViewAlpha(contentView, alphaFrom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Stops any animation still running so two do not resize the view at once.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
        intercepting = false;
        if(contentView != null) {
            int height;
            // Without a measured full height, expanding is impossible, so the view falls back to
            // the collapsed state.
            if (collapsed || fullHeight <= 0) {
                collapsed = true;
                height = collapsedHeight;
            } else {
                height = fullHeight;
            }
            contentView.setMaxHeight(height);
            if(getLayoutParams() != null) {
                // The new layout height is the text height plus the space taken by everything
                // else, mirroring `extraHeight`.
                getLayoutParams().height = height + getHeight() - contentView.getHeight();
                requestLayout();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercepting;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setViewAlpha(View view, float alpha){
        if(hasHoneycomb()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    public class ExpandAnimation extends Animation {
        public final int startHeight;
        public final int endHeight;
        public final View view;

        public ExpandAnimation(View v, int startHeight, int endHeight) {
            this.view = v;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in `interpolatedTime`. For example, from 120 to 280 at t = 0.5 this gives
            // 200, and the text is clamped to 200 - 80 = 120px.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            contentView.setMaxHeight(newHeight - extraHeight);
            // Skips the alpha update when `alphaFrom` is exactly 1, since the text then stays
            // opaque.
            if (Float.compare(alphaFrom, 1.0f) != 0) {
                ExpandableTextView.setViewAlpha(contentView, alphaFrom + interpolatedTime * (1.0f - alphaFrom));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        typedArray.getInt(R.styleable.ExpandableTextView_etv_max_collapsed_lines, 8);
        // Defaults are 300ms for the duration and 0.7 for the starting alpha.
        animationDuration = typedArray.getInt(R.styleable.ExpandableTextView_etv_duration, 300);
        alphaFrom = typedArray.getFloat(R.styleable.ExpandableTextView_etv_alpha_start, 0.7f);

        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_fold_drawable);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_expand_drawable);
        // Falls back to built-in icons when the XML supplies no fold or expand drawable.
        if(collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), R.drawable.ic_expand_less);
        }
        if(expandDrawable == null) {
            expandDrawable = getDrawableCompat(getContext(), R.drawable.ic_expand_more);
        }
        typedArray.recycle();
        // Goes through the override above, so a horizontal orientation can never be set.
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(View.GONE);
    }

    public final void initViews() {
        contentView = findViewById(R.id.expandable_text_content_view);
        contentView.setOnClickListener(this);
        expandButton = findViewById(R.id.expand_collapse);
        expandButton.setImageDrawable(collapsed ? collapseDrawable : expandDrawable);
        expandButton.setOnClickListener(this);
        // Collapsed height is one line's height, so a collapsed view shows roughly a single line.
        collapsedHeight = contentView.getLineHeight();
        contentView.setMaxHeight(collapsedHeight);
        collapsed = true;
    }

    public CharSequence getText() {
        if(contentView == null) {
            // Returns an empty string before the views are inflated, so callers never receive
            // null.
            return "";
        }
        return contentView.getText();
    }

    /**
     * 是否大于等于3.0
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawableCompat(Context context, int drawableResId) {
        Resources res = context.getResources();
        // The two-argument `getDrawable` overload that takes a theme exists only from Lollipop
        // onward.
        if (!isLollipopOrLater()) {
            return res.getDrawable(drawableResId);
        }
        return res.getDrawable(drawableResId, context.getTheme());
    }
}
