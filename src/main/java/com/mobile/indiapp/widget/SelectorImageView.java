/*
 * Wraps every non-null background or image drawable with DrawableFactory.wrapDrawable using state
 * {2}, with a translucent black color of alpha 0x44 for backgrounds and 0x34 for images; a null
 * drawable is passed through unchanged.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util2.DrawableFactory;

public class SelectorImageView extends ImageView {

	public SelectorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		if (drawable != null) {
			super.setBackgroundDrawable(DrawableFactory.wrapDrawable(drawable, new int[] { 2 }, new int[] { 0x44000000 }));
		} else {
			super.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable != null) {
			super.setImageDrawable(DrawableFactory.wrapDrawable(drawable, new int[] { 2 }, new int[] { 0x34000000 }));
		} else {
			super.setImageDrawable(drawable);
		}
	}
}
