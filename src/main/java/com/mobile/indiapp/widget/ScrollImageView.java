/*
 * Shows a bitmap scaled to the view's height and pans it sideways by a progress fraction.
 * setBitmap sets the image and, once the view has a size, builds a base matrix and the maximum
 * scroll offset; setScrollProgress turns progress into a pixel offset clamped to that maximum and
 * applies the base matrix shifted left by it.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util2.DisplayUtil;

public class ScrollImageView extends ImageView {

	public int maxScrollX;
	public Matrix baseMatrix = new Matrix();
	public Matrix drawMatrix = new Matrix();
	public Bitmap bitmap;

	public ScrollImageView(Context context) {
		super(context);
		initScaleType();
	}

	public ScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleType();
	}

	public ScrollImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleType();
	}

	public final void initScaleType() {
		// Without the MATRIX scale type, setImageMatrix would have no effect.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
		if (this.bitmap == bitmap) {
			return;
		}

		this.bitmap = bitmap;
		if (this.bitmap == null) {
			return;
		}

		if (getWidth() == 0 || getHeight() == 0) {
			// 没有获取到控件高宽时，暂时不对Bitmap进行处理；
			post(new Runnable() {
				@Override
				public void run() {
					fitBitmap();
				}
			});
			return;
		}

		fitBitmap();
	}

	public final void fitBitmap() {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0) {
			return;
		}

		// Example: view 300x200 with bitmap 600x300 gives scale 0.667, a scaled width of 400 and
		// maxScrollX 100. A 300x300 bitmap scales to 200, short by 100, so the else branch
		// stretches x to fill the view width plus 20dp while y keeps the height scale.
		final float scale = ((float) getHeight()) / bitmap.getHeight();
		int scrollWidth = (int) (bitmap.getWidth() * scale - getWidth());
		if (scrollWidth >= 0) {
			// 直接等比例缩放
			maxScrollX = scrollWidth;
			baseMatrix.setScale(scale, scale);
		} else {
			// 使用一个固定的偏移量，多余宽度进行裁切处理
			maxScrollX = DisplayUtil.dp2px(getContext(), 20f);
			baseMatrix.setScale(((float) (maxScrollX + getWidth())) / bitmap.getWidth(), scale);
		}

		translateBy(0);
	}

	public void setScrollProgress(float scrollProgress) {
		if (bitmap == null) {
			return;
		}

		// Zero means the bitmap has not been fitted yet, for example when the deferred post has
		// not run, so it is fitted now.
		if (maxScrollX == 0) {
			fitBitmap();
		}

		// Progress outside 0 to 1 is clamped, so the pan never goes past either edge.
		int scrollX = (int) (maxScrollX * scrollProgress);
		if (scrollX < 0) {
			scrollX = 0;
		}
		if (scrollX > maxScrollX) {
			scrollX = maxScrollX;
		}
		translateBy(scrollX);
	}

	public final void translateBy(int translateX) {
		drawMatrix.set(baseMatrix);
		drawMatrix.postTranslate(-translateX, 0);
		setImageMatrix(drawMatrix);
	}
}
