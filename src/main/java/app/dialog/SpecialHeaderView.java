/*
 * Header bar with back, title, share, download and search views. onViewCreated calls bindViews,
 * which looks up the views, registers this as their click listener and sets the title color, and
 * then replaces three icons with wrapped drawables. setTitle and setTitleColor need bindViews to
 * have run first. onClick routes each control, and share only reports statistics once
 * specialDetail has been set.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.specials.detail.SpecialDetailStats;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.util2.DrawableFactory;

import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.biz.specials.bean.SpecialDetail;
import com.gamefun.apk2v.R;

public class SpecialHeaderView extends BaseCardView implements View.OnClickListener {
    private ImageView backView;
    private ImageView downloadView;
    private ImageView searchView;
    private ImageView shareView;
    /**
     * Assigned from outside; while it is null, a share click does nothing.
     */
    public SpecialDetail specialDetail;
    private TextView titleView;

    public SpecialHeaderView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_special_header;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        // The same two int arrays go to DrawableFactory for all three icons; the share icon keeps
        // its layout drawable.
        this.downloadView.setImageDrawable(DrawableFactory.loadWrappedDrawable(this.context, R.drawable.ic_download, new int[]{1, 2}, new int[]{-9342607, -11053225}));
        this.backView.setImageDrawable(DrawableFactory.loadWrappedDrawable(this.context, R.drawable.ic_back, new int[]{1, 2}, new int[]{-9342607, -11053225}));
        this.searchView.setImageDrawable(DrawableFactory.loadWrappedDrawable(this.context, R.drawable.ic_search, new int[]{1, 2}, new int[]{-9342607, -11053225}));
    }

    public final void bindViews(View view) {
        view.setBackgroundColor(Color.WHITE);
        this.backView = view.findViewById(R.id.back_view);
        this.titleView = view.findViewById(R.id.special_header_title_view);
        this.shareView = view.findViewById(R.id.share_view);
        this.downloadView = view.findViewById(R.id.download_view);
        this.searchView = view.findViewById(R.id.search_view);
        this.backView.setOnClickListener(this);
        this.downloadView.setOnClickListener(this);
        this.searchView.setOnClickListener(this);
        this.shareView.setOnClickListener(this);
        setTitleColor(-9342607);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                // Back is forwarded to onBackPressed of the activity that hosts the parent
                // fragment.
                getParentFragment().getActivity().onBackPressed();
                return;
            case R.id.download_view:
                DownloadManagerActivity.start(this.context);
                return;
            case R.id.search_view:
                SearchActivity.start(this.context);
                return;
            case R.id.share_view:
                if (this.specialDetail != null) {
                    // Filling the placeholders gives 012_0_0_594_1, the source string passed to
                    // reportSpecialDetail.
                    String replace = "012_0_0_{from}_{fromtype}".replace("{from}", "594").replace("{fromtype}", "1");
                    SpecialDetailStats.reportSpecialDetail(this.context, this.specialDetail, replace);
                    // A second report under 10010 embeds the special's id; an id of 42 gives
                    // 201_0_42_3_0.
                    StatisticsManager.getInstance().report("10010", "201_0_{specialId}_3_0".replace("{specialId}", String.valueOf(this.specialDetail.id)));
                    return;
                }
                return;
            default:
                return;
        }
    }
}
