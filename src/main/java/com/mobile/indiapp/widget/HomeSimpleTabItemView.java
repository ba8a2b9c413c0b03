/*
 * Builds a vertical, centered tab with a transparent background from an inflated text and small
 * icon; HomeSimpleTabLayout sets its icon and title and receives its clicks. The click listener
 * sits on the item itself, and isClickTarget tells which item a clicked view belongs to.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gamefun.apk2v.R;

public class HomeSimpleTabItemView extends LinearLayout {

    public TextView desc;
    public ImageView smallIcon;

    static {
        new DecelerateInterpolator();
        new AccelerateInterpolator();
    }

    /**
     * 构造函数
     *
     * @param context context
     */
    public HomeSimpleTabItemView(Context context) {
        this(context, null);
    }

    public HomeSimpleTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from the constructor; desc and smallIcon are null until it has inflated the layout, and
     * every setter below depends on them.
     */
    public final void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.home_simple_tab_item_view, this);
        desc = findViewById(R.id.desc);
        smallIcon = findViewById(R.id.small_icon);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * 获取desc
     *
     * @return TextView
     */
    public TextView getDesc() {
        return desc;
    }

    /**
     * 获取smallIcon
     *
     * @return ImageView
     */
    public ImageView getSmallIcon() {
        return smallIcon;
    }

    /**
     * 设置 icon的监听器
     *
     * @param listener View.OnClickListener
     */
    public void setIconClickListener(View.OnClickListener listener) {
        // A null listener is ignored rather than clearing the current one.
        if (listener == null) {
            return;
        }
        this.setOnClickListener(listener);
    }

    public void setText(int desc) {
        this.desc.setText(desc);
    }

    public void setText(String desc) {
        this.desc.setText(desc);
    }

    public void setIconAndText(Drawable drawable, int resId) {
        smallIcon.setImageDrawable(drawable);
        desc.setText(resId);
    }

    public void setTextColor(int color) {
        desc.setTextColor(color);
    }

    public boolean isClickTarget(View v) {
        // Reference comparison: true for this item or its own small icon, false for views of any
        // other item.
        return v == smallIcon || v == this;
    }

}
