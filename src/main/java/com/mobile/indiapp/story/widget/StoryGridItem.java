/*
 * One grid cell built in code: a 48 dp square icon above a single-line title that is cut off with
 * an ellipsis at the end, both centred, with the cell as its own click listener. bindData keeps
 * the app and the "from" value for a later tap and loads the icon through the caller's Glide
 * RequestManager. showGridBackground and recycle set and clear the cell's visuals, so a reused
 * cell can be rebound to another app.
 */
package com.mobile.indiapp.story.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.resource.ResourceType;

import app.util2.DisplayUtil;
import story.manager.StoryResourceManager;

/**
 * One cell of the story's last page grid: an app's icon and name; a tap opens the app's detail page.
 * Its background is the story package's grid image when the package has one.
 */
public class StoryGridItem extends LinearLayout implements View.OnClickListener {

    public ImageView iconView;
    public TextView titleView;
    public AppDetails app;
    /**
     * Source tag handed on to the detail page when the cell is tapped.
     */
    public String from;

    public StoryGridItem(Context context) {
        this(context, null);
    }

    public StoryGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = DisplayUtil.dp2px(context, 48);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void bindData(RequestManager requestManager, AppDetails app, String from) {
        this.app = app;
        this.from = from;
        titleView.setText(app.getTitle());
        requestManager.asDrawable().load(app.getIcon()).into(iconView);
    }

    public void showGridBackground() {
        // Reads the storyGridBg name from the last page of the loaded config; pageConfig and its
        // pageLast must already be set, or this throws a NullPointerException. The cast holds
        // because a TYPE_DRAWABLE lookup is asked for.
        Drawable bg = (Drawable) StoryResourceManager.getResource(
                StoryResourceManager.getInstance().pageConfig.pageLast.storyGridBg, ResourceType.TYPE_DRAWABLE);
        // A missing resource comes back as null, and the cell then keeps the background it already
        // has.
        if (bg != null) {
            setBackground(bg);
        }
    }

    public void recycle() {
        // Clearing the app as well means a recycled cell ignores taps until bindData runs again.
        iconView.setImageDrawable(null);
        setBackground(null);
        app = null;
    }

    @Override
    public void onClick(View v) {
        // Null after recycle or before the first bindData, so such taps do nothing.
        if (app != null) {
            AppDetailActivity.startDetail(getContext(), app, false, from);
        }
    }
}
