/*
 * Inflates the entertainment title layout into this frame. It keeps the title `TextView` and
 * places a drawable, built from the theme's primary color, on both sides of the title.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.indiapp.R;

import app.update.ThemeManager;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;

public class EntertainmentTitleView extends FrameLayout {


    public TextView titleText;

    public EntertainmentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context){


        // With `attachToRoot` set to true, the layout's children are added to this frame and the
        // returned view is this frame itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_title_entertainment, this, true);

        this.titleText = view.findViewById(R.id.tvTitle);
        view.findViewById(R.id.tvMore);
        ImageView arrow = view.findViewById(R.id.arrow_r_img);

        // Built from the theme's `colorPrimary` and a 15dp value; the same drawable instance is
        // used on both sides below.
        Drawable d = DrawableFactory.create(ThemeManager.getInstance(context).getColor(R.attr.colorPrimary), DisplayUtil.dp2px(context, 15.0F), 1);


        titleText.setCompoundDrawablesWithIntrinsicBounds(d, null, d, null);
    }


}
