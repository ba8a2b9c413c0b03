/*
 * Draws the view's image clipped to a circle, with an optional stroked ring, scaled to cover the
 * padded area as center-crop does. Each image setter turns the new drawable into mBitmap and calls
 * setupBitmap. That method builds the shader, derives the ring and image rectangles and radii from
 * view size, padding and border width, and has updateShaderMatrix scale and center the bitmap.
 * onDraw only paints two circles from that cached state. mReady and mSetupPending defer
 * setupBitmap when an image arrives before setup has run, such as from the ImageView constructor.
 * The scale type is fixed to center-crop, and touch events switch the border color from its state
 * list.
 */
package com.mingle.headsUp.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mobile.indiapp.R;

public class CircleImageView extends ImageView {

    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    public final RectF mDrawableRect = new RectF();
    public final RectF mBorderRect = new RectF();
    public final Matrix mShaderMatrix = new Matrix();
    public final Paint mBitmapPaint = new Paint();
    public final Paint mBorderPaint = new Paint();
    /**
     * Default of 2 px, used only when civ_border_width is absent. Field initializers run after the
     * ImageView constructor, so this value is in place before the attribute read.
     */
    public int mBorderWidth = 2;
    public int mBorderColor;
    public ColorStateList mBorderColorStateList;
    public Bitmap mBitmap;
    public BitmapShader mBitmapShader;
    public int mBitmapWidth;
    public int mBitmapHeight;
    public float mDrawableRadius;
    public float mBorderRadius;

    public ColorFilter mColorFilter;

    /**
     * Stays false until setup runs. Until then setupBitmap only raises mSetupPending and returns.
     */
    public boolean mReady;
    public boolean mSetupPending;

    /**
     * Captured once in the three-argument constructor and used for every later rectangle and
     * center. The one-argument constructor leaves all four at 0.
     */
    public int mPaddingTop;
    public int mPaddingLeft;
    public int mPaddingRight;
    public int mPaddingBottom;


    public CircleImageView(Context context) {
        super(context);

        setup();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, mBorderWidth);
        mBorderColorStateList = a.getColorStateList(R.styleable.CircleImageView_civ_border_color);
        if (mBorderColorStateList != null) {
            // The initial border color is the state list's entry for the current drawable state,
            // falling back to white.
            mBorderColor = mBorderColorStateList.getColorForState(getDrawableState(), Color.WHITE);
        } else {
            mBorderColor = Color.WHITE;
        }

        a.recycle();

        mPaddingTop = getPaddingTop();
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();
        setup();
    }

    public final void setup() {
        // Calls super because this class's own setScaleType only validates and never stores the
        // value.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        mReady = true;

        // Replays a setupBitmap call that arrived while mReady was still false.
        if (mSetupPending) {
            setupBitmap();
            mSetupPending = false;
        }
    }

    public final void setupBitmap() {
        if (!mReady) {
            mSetupPending = true;
            return;
        }

        if (mBitmap == null) {
            return;
        }

        // CLAMP repeats edge pixels outside the bitmap. With center-crop scaling the circle stays
        // inside the scaled image anyway.
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);


        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        mBorderRect.set(mPaddingLeft, mPaddingTop, getWidth() - mPaddingRight, getHeight() - mPaddingBottom);
        // The ring's stroke is centered on this radius. For a 100x100 view with no padding and
        // border 2, the border rect spans 0 to 100 and the radius is min(98, 98) / 2 = 49, so the
        // 2 px stroke covers 48 to 50 and ends at the view edge.
        mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2.0f, (mBorderRect.width() - mBorderWidth) / 2.0f);

        mDrawableRect.set(mPaddingLeft + mBorderWidth, mPaddingTop + mBorderWidth, getWidth() - mPaddingRight - mBorderWidth, getHeight() - mPaddingBottom - mBorderWidth);
        // In the same 100x100 case this rect spans 2 to 98, so the radius is 48 and the image edge
        // meets the inside of the stroke.
        mDrawableRadius = Math.min(mDrawableRect.height() / 2.0f, mDrawableRect.width() / 2.0f);
        Log.e("mDrawableRadius",mDrawableRadius+"");

        // Must run after both rectangles and the bitmap size are set, since the matrix is derived
        // from them.
        updateShaderMatrix();
        invalidate();
    }

    public final void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        mShaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying instead of dividing. A relatively wider
        // bitmap is scaled to the rect height and cropped at the sides; otherwise it is scaled to
        // the width and cropped top and bottom. For a 200x100 bitmap in a 96x96 rect, 200*96 >
        // 96*100, so scale is 0.96, the scaled width is 192 and dx is (96 - 192) / 2 = -48.
        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            scale = mDrawableRect.height() / (float) mBitmapHeight;
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
        } else {
            scale = mDrawableRect.width() / (float) mBitmapWidth;
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
        }

        mShaderMatrix.setScale(scale, scale);
        // The centering offset is rounded through (int)(d + 0.5f) and shifted by padding plus
        // border so the image lines up with mDrawableRect. In the example above, -48 becomes -47,
        // and adding border 2 with no padding gives an x shift of -45.
        mShaderMatrix.postTranslate((int) (dx + 0.5f)+mPaddingLeft+mBorderWidth, (int) (dy + 0.5f)+mPaddingTop+mBorderWidth);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    public int getBorderColor() {
        return mBorderColor;
    }


    public int getBorderWidth() {
        return mBorderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports center-crop, whatever was requested.
        return DEFAULT_SCALE_TYPE;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // With no drawable, neither the image nor the ring is drawn.
        if (getDrawable() == null) {
            return;
        }

        canvas.drawCircle(mPaddingLeft+(getWidth() - mPaddingRight - mPaddingLeft)/2, mPaddingTop+(getHeight()-mPaddingTop-mPaddingBottom)/2, mDrawableRadius, mBitmapPaint);
        // A border width of 0 skips the ring entirely.
        if (mBorderWidth != 0) {
            mBorderPaint.setColor(mBorderColor);
            canvas.drawCircle(mPaddingLeft+(getWidth() - mPaddingRight - mPaddingLeft)/2, mPaddingTop+(getHeight()-mPaddingTop-mPaddingBottom)/2, mBorderRadius, mBorderPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rectangles depend on getWidth and getHeight, so they are recomputed once layout gives
        // the view its real size.
        setupBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reacts only when a border color state list was set and the view is clickable. ACTION_UP
        // and ACTION_CANCEL restore the list's default color, and any other action takes the color
        // for the current drawable state. super.onTouchEvent still runs, so click handling is
        // kept.
        if (!(mBorderColorStateList == null || !isClickable())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mBorderColor = mBorderColorStateList.getDefaultColor();
                    break;
                default:
                    mBorderColor = mBorderColorStateList.getColorForState(getDrawableState(), Color.WHITE);
                    break;
            }
            invalidate();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only true is refused. False is accepted and not passed on to ImageView.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }


    public void setBorderColor(int borderColor) {
        // An unchanged color returns early and skips the redraw.
        if (borderColor == mBorderColor) {
            return;
        }

        mBorderColor = borderColor;
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        // A width change needs the full setupBitmap, since both radii, both rectangles and the
        // shader offset depend on it.
        if (borderWidth == mBorderWidth) {
            return;
        }

        mBorderWidth = borderWidth;
        setupBitmap();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference, so passing the same filter object again does nothing.
        if (cf == mColorFilter) {
            return;
        }

        mColorFilter = cf;
        mBitmapPaint.setColorFilter(mColorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each setter calls super first so ImageView holds the new image. Here the bitmap is used
        // directly, without a drawable round trip.
        super.setImageBitmap(bm);
        mBitmap = bm;
        setupBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = getBitmapFromDrawable(drawable);
        setupBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads getDrawable after super has resolved the resource. The URI setter below does the
        // same.
        mBitmap = getBitmapFromDrawable(getDrawable());
        setupBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        mBitmap = getBitmapFromDrawable(getDrawable());
        setupBitmap();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted but not stored again here, since setup already applied it.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned. A ColorDrawable, or a drawable without an
     * intrinsic size, is rendered into 2x2, and any other drawable at its intrinsic size. On
     * OutOfMemoryError it returns null, and setupBitmap then does nothing.
     */
    public final Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds fill the whole temporary bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
