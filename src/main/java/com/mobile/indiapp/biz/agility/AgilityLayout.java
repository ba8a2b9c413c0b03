/*
 * Shows a horizontal row of equal-width entry items, each with an icon and title taken from an
 * Agility. bindAgilities rebuilds the children from a list and keeps the entrance string. That
 * string's "{入口ID}" placeholder is filled with each item's id, both for per-item tracking and for
 * the refer value used when a click opens the item's content through UrlRouter and records a stat
 * event. setTrackInfo has to come before bindAgilities, because tracking copies are made only at
 * bind time.
 */
package com.mobile.indiapp.biz.agility;

import com.mobile.indiapp.bean.Agility;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;

import link.router.UrlRouter;
import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import com.bumptech.glide.Glide;
import lib.image.loader.request.ImageRequestOptions;

import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackLinearLayout;

import java.util.List;

public class AgilityLayout extends LinearLayout implements View.OnClickListener {

    public TrackInfo trackInfo;
    public String entranceParam;

    public AgilityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public AgilityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public AgilityLayout(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Shared by all three constructors. It sets 12dp horizontal padding, full width and height
     * wrapped to the content.
     */
    public final void initLayout() {
        setOrientation(HORIZONTAL);
        int padding = DisplayUtil.dp2px(getContext(), 12.0F);
        setPadding(padding, 0, padding, 0);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Clears existing children first, so calling it again replaces the row rather than appending.
     * The list must not be null.
     */
    public void bindAgilities(List<Agility> list, String entrance) {
        entranceParam = entrance;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        removeAllViews();
        for (Agility a : list) {
            TrackLinearLayout item = (TrackLinearLayout) inflater.inflate(R.layout.view_agility, this, false);
            // A width of 0 with weight 1 splits the row evenly; for example, 4 items each get a
            // quarter of the width left after padding.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            item.setLayoutParams(params);
            ImageView icon = item.findViewById(R.id.icon);
            Glide.with(getContext())
                    .asDrawable()
                    .apply(ImageRequestOptions.defaultOptions())
                    .load(a.getIconUrl())
                    .into(icon);

            TextView title = item.findViewById(R.id.text);
            title.setText(a.getTitle());
            item.setTag(a);
            item.setOnClickListener(this);
            if (trackInfo != null) {
                // Each item gets its own clone, so setting its fParam, type, id and batch id
                // leaves the shared trackInfo untouched.
                TrackInfo copy = trackInfo.clone();
                // For example, entrance "home_{入口ID}" with id 7 gives "home_7".
                String fParam = entrance != null ? entrance.replace("{入口ID}", String.valueOf(a.getId())) : null;
                copy.setFParam(fParam);
                copy.setType(3);
                copy.setId(a.getId());
                copy.setBatchId(a.getBatchId());
                item.setTrackInfo(copy);
            }
            addView(item);
        }
    }

    @Override public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Agility) {
            Agility agility = (Agility) tag;
            // Items with empty content do nothing on click, and no event is recorded for them.
            if (!TextUtils.isEmpty(agility.getContent())) {
                String refer = entranceParam != null ? entranceParam.replace("{入口ID}", String.valueOf(agility.getId())) : null;
                UrlRouter.openUrlWithLog(getContext(), agility.getContent(), refer);
                StatisticsManager.getInstance().recordEvent("10001", refer);
            }
        }
    }

    public void setTrackInfo(TrackInfo info) {
        trackInfo = info;
    }
}
