/*
 * Shows a rounded image that flips a checked state on each click. When checked, it paints a mask
 * over itself and switches an external check icon and label between checked and unchecked looks.
 * bindViews attaches that icon and label, and bindItem attaches the AppInfo and listener. A click
 * writes the new state into appInfo.checked as well as the view's own field, then reports it.
 */
package com.mobile.indiapp.biz.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.indiapp.biz.album.bean.AppInfo;
import com.mobile.indiapp.widget.RoundImageView;
import com.gamefun.apk2v.R;

public class CheckedImageView extends RoundImageView implements View.OnClickListener {

    public RectF rect;
    public Paint paint;
    public boolean checked;

    public AppInfo appInfo;

    public ImageView checkIcon;
    public TextView labelView;

    public OnCheckedChangeListener listener;

    public CheckedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new RectF();
        setOnClickListener(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.checked_image_mask));
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rect = new RectF();
        setOnClickListener(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.checked_image_mask));
    }

    public CheckedImageView(Context context) {
        super(context);
        rect = new RectF();
        setOnClickListener(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.checked_image_mask));
    }

    public void bindViews(ImageView iv, TextView tv) {
        checkIcon = iv;
        labelView = tv;
    }

    /**
     * If a listener is set, bindItem must have supplied a non-null appInfo, because the assignment
     * to appInfo.checked happens inside the call.
     */
    @Override public void onClick(View v) {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(appInfo, appInfo.checked = checked);
        }
    }

    /**
     * The icon and label change during drawing, so they reflect checked only after this view has
     * been redrawn.
     */
    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if (checked) {
            rect.set(0, 0, w, h);
            // The mask fills the whole canvas with the same corner radius as the rounded image, so
            // it does not spill past the corners.
            canvas.drawRoundRect(rect, getRoundRadius(), getRoundRadius(), paint);
            if (checkIcon != null) {
                checkIcon.setImageResource(R.drawable.ic_checked);
            }

            if (labelView != null) {
                labelView.setTextColor(getResources().getColor(R.color.text_error_red));
            }

        } else {
            if (checkIcon != null) {
                checkIcon.setImageResource(R.drawable.ic_unchecked);
            }
            if (labelView != null) {
                labelView.setTextColor(getResources().getColor(R.color.checked_image_label));
            }
        }
        canvas.restore();
    }


    /**
     * Does not invalidate, so the caller must trigger a redraw before the mask, icon and label
     * catch up.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void bindItem(AppInfo item, OnCheckedChangeListener listener) {
        this.listener = listener;
        appInfo = item;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(AppInfo item, boolean newChecked);
    }
}
