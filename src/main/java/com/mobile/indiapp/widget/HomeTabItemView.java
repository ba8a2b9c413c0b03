/*
 * Shows a tab made of a text, a big icon and a small icon, on a TrackReletiveLayout base that can
 * hold tracking info. applyOffset blends the two icons. At 0 the big icon is fully shown in place
 * and the small icon is shrunk away. At 1 the big icon has moved by bigIconOffset and shrunk to
 * nothing, while the small icon has moved into place at full size and opacity. Both offsets come
 * from dimension resources read in initView, and clicks on the item or either icon reach one
 * listener.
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
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.track.widget.TrackReletiveLayout;

public class HomeTabItemView extends TrackReletiveLayout {

    public TextView desc;
    public ImageView smallIcon;
    public ImageView bigIcon;

    /**
     * Pixel distances, truncated to int, that applyOffset scales by the offset.
     */
    public int bigIconOffset;
    public int smallIconOffset;

    /**
     * Shared by all instances; applyOffset uses them only for the two alpha curves.
     */
    public static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    /**
     * 构造函数
     *
     * @param context context
     */
    public HomeTabItemView(Context context) {
        this(context, null);
    }

    public HomeTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from the constructor; the view fields and both offsets are unset until it has inflated
     * the layout.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_tab_item_view, this);
        desc = findViewById(R.id.desc);
        bigIcon = findViewById(R.id.big_icon);
        smallIcon = findViewById(R.id.small_icon);
        bigIconOffset = (int) getResources().getDimension(R.dimen.tab_big_icon_offset);
        smallIconOffset = (int) getResources().getDimension(R.dimen.tab_small_icon_offset);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * 获取Big图
     *
     * @return ImageView
     */
    public ImageView getBigIcon() {
        return bigIcon;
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
     * 设置BigIcon
     *
     * @param drawable drawable
     */
    public void setBigIcon(Drawable drawable) {
        bigIcon.setImageDrawable(drawable);
    }

    /**
     * 设置 icon的监听器
     *
     * @param listener View.OnClickListener
     */
    public void setIconClickListener(View.OnClickListener listener) {
        // A null listener is ignored rather than clearing the current ones; the null checks cover
        // a layout without either icon.
        if (listener == null) {
            return;
        }

        if (bigIcon != null) {
            bigIcon.setOnClickListener(listener);
        }

        if (smallIcon != null) {
            smallIcon.setOnClickListener(listener);
        }

        this.setOnClickListener(listener);
    }

    /**
     * 设置SmallIcon
     *
     * @param drawable drawable
     */
    public void setSmallIcon(Drawable drawable) {
        smallIcon.setImageDrawable(drawable);
    }

    public void setText(int desc) {
        this.desc.setText(desc);
    }

    public void setText(String desc) {
        this.desc.setText(desc);
    }

    public void setTextColor(int color) {
        desc.setTextColor(color);
    }

    /**
     * 设置动画位移
     *
     * @param offset 下滑的偏移量，从0到1，0表示大Icon不动，小Icon隐藏，而1正好反过来。
     */
    public void applyOffset(float offset) {
        // At offset 0.5 each icon is halfway. The big icon has moved by half of bigIconOffset at
        // half scale. The small icon sits half of smallIconOffset above its place, also at half
        // scale.
        bigIcon.setTranslationY(bigIconOffset * offset);

        float reverseOffset = 1 - offset;

        // 大图标缩放
        bigIcon.setScaleX(reverseOffset);
        bigIcon.setScaleY(reverseOffset);

        // 小图标动画同时悬浮下来
        smallIcon.setTranslationY(-reverseOffset * smallIconOffset);

        // 小图标缩放
        smallIcon.setScaleX(offset);
        smallIcon.setScaleY(offset);

        // The offset is stretched by 1.2 so the big icon fades faster than it shrinks. At 0.5, the
        // decelerate curve of 0.6 gives 0.84, so the alpha is 0.16, while the small icon's
        // accelerate curve gives 0.25. The max keeps the big alpha from going negative, and the
        // min caps the small alpha at 1.
        bigIcon.setAlpha(Math.max(0, 1 - decelerateInterpolator.getInterpolation(offset * 1.2f)));
        smallIcon.setAlpha(Math.min(1, accelerateInterpolator.getInterpolation(offset)));
    }

    public boolean isClickTarget(View v) {
        // Reference comparison against this item and its two icons.
        return v == bigIcon || v == smallIcon || v == this;
    }

}
