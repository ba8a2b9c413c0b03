/*
 * Builds the top bar of a special's detail page. onViewCreated moves the bar below the status bar,
 * binds the four icon buttons and loads their tinted icons. As the caller feeds alpha values to
 * setAlphaLevel, the shadow background fades in and the icons darken. Clicks go back, open
 * downloads or search, or take a share-and-report path that acts only after setSpecialDetail has
 * supplied a detail.
 */
package app.specials.detail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.detail.helper.StatusBarUtil;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.ColorUtils;
import app.util2.DrawableFactory;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.biz.specials.bean.SpecialDetail;

public class SpecialDetailHeader extends BaseCardView implements View.OnClickListener {
    public SpecialDetail specialDetail;
    public TextView titleView;
    public ImageView backButton;
    public ImageView detailButton;
    public ImageView downloadButton;
    public float alphaLevel;
    public ImageView searchButton;

    public SpecialDetailHeader(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_special_detail_header;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast needs the parent to give margin-capable layout params; a top margin equal to
        // the status-bar height keeps the bar from drawing beneath the status bar.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        lp.topMargin = statusBarHeight;

        // bindViews has to run first, because it assigns the button fields that the three icon
        // calls below use.
        bindViews(view);
        downloadButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
          R.drawable.ic_download, new int[]{2}, new int[]{0xffe6e6e6}));
        backButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
          R.drawable.ic_header_back, new int[]{2}, new int[]{0xffcccccc}));
        searchButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
          R.drawable.ic_search, new int[]{2}, new int[]{0xffe6e6e6}));
    }

    /**
     * The shadow drawable gets an alpha of alpha * 255, truncated to an int, so 0.5 becomes 127
     * and 1.0 becomes 255.
     */
    public final void applyAlpha(float alpha) {
        Drawable bg = ContextCompat.getDrawable(context, R.drawable.bottom_shadow);
        bg.setAlpha(((int) (alpha * 255)));
        getView().setBackground(bg);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Every button sends its clicks here, and the view id picks the action. A share click does
     * nothing until a detail is set. When one is set, it fills two tag templates: the first goes
     * to SpecialDetailStats, which opens sharing and reports it, and the second is reported under
     * event "10010". Back goes to the host activity through the parent fragment.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_share:
                if (specialDetail != null) {
                    String tag = "012_0_0_{from}_{fromtype}".replace("{from}", "594").replace("{fromtype}", "1");
                    SpecialDetailStats.reportSpecialDetail(context, this.specialDetail, tag);
                    String reportTag = "201_0_{specialId}_3_0".replace("{specialId}", String.valueOf(specialDetail.id));
                    StatisticsManager.getInstance()
                        .report("10010", reportTag);
                }
                break;
            case R.id.back:
                getParentFragment().getActivity().onBackPressed();
                break;
            case R.id.action_download:
                DownloadManagerActivity.start(context);
                break;
            case R.id.action_search:
                SearchActivity.start(context);
                break;
        }
    }

    /**
     * Each id must exist in item_special_detail_header. If one is missing, its field stays null
     * and the setOnClickListener call that follows throws.
     */
    public final void bindViews(View root) {
        backButton = root.findViewById(R.id.back);
        titleView = root.findViewById(R.id.title);
        detailButton = root.findViewById(R.id.action_share);
        downloadButton = root.findViewById(R.id.action_download);
        searchButton = root.findViewById(R.id.action_search);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }

    /**
     * The early return skips the drawable fetch and the four filter resets when the level has not
     * changed. The field starts at 0, so a first call with 0 changes nothing.
     */
    public void setAlphaLevel(float alphaLevel) {
        if (alphaLevel == this.alphaLevel) {
            return;
        }
        this.alphaLevel = alphaLevel;
        applyAlpha(alphaLevel);

        // Half the level is passed as the tint's alpha, so a level of 1.0 asks ColorUtils for 0.5
        // with black.
        int tintColor = ColorUtils.withAlpha(alphaLevel * 0.5f, android.graphics.Color.BLACK);

        // SRC_ATOP draws the tint only over the icon's own opaque pixels, so each icon keeps its
        // shape while it darkens.
        backButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        downloadButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        searchButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        detailButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }


    public void setTitleText(String title){
        titleView.setText(title);
    }

    /**
     * This stores the detail that share clicks report. Until it is called, the share branch in
     * onClick does nothing.
     */
    public void setSpecialDetail(SpecialDetail specialDetail) {
        this.specialDetail = specialDetail;
    }
}
