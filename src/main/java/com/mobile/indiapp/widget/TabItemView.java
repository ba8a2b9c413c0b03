/*
 * A tab item that inflates a layout into itself and keeps references to its description text, icon
 * and dock view. bind and the setters change those children; subclasses override init to inflate
 * another layout.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;

public class TabItemView extends RelativeLayout {

    public TextView desc;
    public ImageView icon;
    public View dockView;

    public TabItemView(Context context) {
        this(context, null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The tag can be read back later with getTag to tell tabs apart.
     */
    public void bind(Drawable res, String descStr, Object tag) {
        icon.setImageDrawable(res);
        desc.setText(descStr);
        setTag(tag);
    }

    /**
     * Called from the constructor. An override must assign desc, icon and dockView itself, because
     * the getters and setters here use them.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, this);
        desc = findViewById(R.id.description);
        icon = findViewById(R.id.icon);
        dockView = findViewById(R.id.bottom_dock_view);
    }

    public TextView getDesc() {
        return desc;
    }

    public View getDockView() {
        return dockView;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setRes(Drawable res) {
        icon.setImageDrawable(res);
    }

    public void setText(int res) {
        desc.setText(res);
    }

    public void setText(String name) {
        desc.setText(name);
    }

    public void setTextColor(int color) {
        desc.setTextColor(color);
    }
}
