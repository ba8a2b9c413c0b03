package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * BaseScollTextView over plain strings: each item is shown as it is.
 */
public class ScollTextView extends BaseScollTextView<String> {

    public ScollTextView(Context context) {
        super(context);
    }

    public ScollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String buildText(List<String> items, int position) {
        return items.get(position);
    }
}
