/*
 * A RelativeLayout that, when inflated, loads four image drawables and four animation
 * interpolators into public arrays. It also prepares one shared LayoutParams sized to the first
 * drawable and anchored bottom-centre. Both constructors run init, so the arrays and params are
 * filled before any other code can touch the view.
 */
package com.mobile.indiapp.widget.periscope;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.mobile.indiapp.R;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {

	public int drawableWidth;
	public int drawableHeight;
	/**
	 * Always length 4 after init, in a fixed order: perscope_pic_1 to perscope_pic_4 at indices 0
	 * to 3.
	 */
	public Drawable[] drawables;
	public Interpolator linearInterpolator = new LinearInterpolator();
	public Interpolator accelerateInterpolator = new AccelerateInterpolator();
	public Interpolator decelerateInterpolator = new DecelerateInterpolator();
	public Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	public Interpolator[] interpolators;
	public RelativeLayout.LayoutParams layoutParams;

	public PeriscopeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new Random();
		init();
	}

	public PeriscopeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		new Random();
		init();
	}

	@SuppressWarnings("deprecation")
	public final void init() {
		drawables = new Drawable[4];
		Drawable d1 = getResources().getDrawable(R.drawable.perscope_pic_1);
		Drawable d2 = getResources().getDrawable(R.drawable.perscope_pic_2);
		Drawable d3 = getResources().getDrawable(R.drawable.perscope_pic_3);
		Drawable d4 = getResources().getDrawable(R.drawable.perscope_pic_4);
		drawables[0] = d1;
		drawables[1] = d2;
		drawables[2] = d3;
		drawables[3] = d4;
		// Only the first drawable's intrinsic size is read; the sizes of the other three are never
		// consulted.
		this.drawableHeight = d1.getIntrinsicHeight();
		this.drawableWidth = d1.getIntrinsicWidth();

		// A single LayoutParams instance sized drawableWidth by drawableHeight, held in a public
		// field for reuse.
		layoutParams = new LayoutParams(drawableWidth, drawableHeight);
		// The child is centred horizontally and pinned to the parent's bottom.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// Index order is linear, accelerate, decelerate, then accelerate-decelerate, so code
		// picking by index gets that easing.
		interpolators = new Interpolator[4];
		interpolators[0] = linearInterpolator;
		interpolators[1] = accelerateInterpolator;
		interpolators[2] = decelerateInterpolator;
		interpolators[3] = accelerateDecelerateInterpolator;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getMeasuredWidth();
		getMeasuredHeight();
	}
}
