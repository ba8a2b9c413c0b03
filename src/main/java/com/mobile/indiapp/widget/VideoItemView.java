/*
 * Inflates a video item layout into itself and keeps its cover image and its time and name labels,
 * which callers reach through the getters. Its only constructor takes an AttributeSet, which is
 * the form used when the view is inflated from XML.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gamefun.apk2v.R;

public class VideoItemView extends FrameLayout {
    public ImageView coverImageView;
    public TextView timeTextView;
    public TextView nameTextView;

    public VideoItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public final void initView(Context context) {
        // With attachToRoot true, inflate returns this view, so bindViews searches the newly added
        // children.
        bindViews(LayoutInflater.from(context).inflate(R.layout.video_view_item_layout, this, true));
    }

    /**
     * These getters return the views bound in the constructor, so the fields are set before any
     * caller can use them.
     */
    public ImageView getCoverImageView() {
        return this.coverImageView;
    }

    public TextView getNameTextView() {
        return this.nameTextView;
    }

    public TextView getTimeTextView() {
        return this.timeTextView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void bindViews(View view) {
        this.coverImageView = view.findViewById(R.id.img_video_cover);
        this.timeTextView = view.findViewById(R.id.text_video_time);
        FrameLayout containerLayout = view.findViewById(R.id.video_view_item_container_layout);
        this.nameTextView = view.findViewById(R.id.text_video_name);
        RelativeLayout bottomLayout = view.findViewById(R.id.bottomlayout);
    }
}
