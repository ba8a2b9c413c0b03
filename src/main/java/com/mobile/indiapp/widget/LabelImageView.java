/*
 * Plain AppCompatImageView subclass: each constructor only passes its arguments to the matching
 * super constructor, so the view behaves as the base image view does.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * App icon view of the list rows.
 */
public class LabelImageView extends AppCompatImageView {

    public LabelImageView(Context context) {
        super(context);
    }

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
