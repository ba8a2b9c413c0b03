/*
 * Shows a "users also install" panel of four recommended apps, paged in groups of four. bindData
 * takes the app list and a state bean from the wrapper. It shows the refresh button only when
 * there is more than one full page, and binds the four cells for the page named by the bean's
 * refresh count. Refresh picks a new random ratio, advances the page with wrap-around and rebinds
 * the cells. Cell clicks open the detail screen for the app at the same index. The page index and
 * ratio live in the bean, so they persist across rebinding with the same wrapper.
 */
package app.home.card;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.HomeDownloadRecBean;
import com.mobile.indiapp.bean.HomeDownloadRecWrapData;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;

public class RecommendHolder extends BaseTrackHolder implements View.OnClickListener {

    public RequestManager imageLoader;
    public Context context;
    public HomeDownloadRecBean recBean;

    public View arrowView;
    public TextView installedText;

    public View refreshButton;
    public ViewGroup appCell1;
    public ViewGroup appCell2;
    public ViewGroup appCell3;
    public ViewGroup appCell4;

    public int pageCount;
    public RecommendAppData recommendData;

    public RecommendHolder(Context context, View convertView, RequestManager imageLoader, TrackInfo trackInfo) {
        super(convertView, trackInfo);
        initViews(context, imageLoader);
    }

    public void bindData(HomeDownloadRecWrapData wrapData, int position) {
        // Returns without binding for a missing wrapper, data or extra of the wrong type, or a
        // position of 0 or below.
        if (wrapData == null || !(wrapData.data instanceof RecommendAppData) || !(wrapData.extra instanceof HomeDownloadRecBean) || position <= 0) {
            return;
        }
        recommendData = (RecommendAppData) wrapData.data;
        recBean = (HomeDownloadRecBean) wrapData.extra;
        // Integer division counts only full pages, so 10 apps give 2 pages and the last 2 are
        // never shown. The list must hold at least (refresh count + 1) * 4 entries, or get throws.
        pageCount = recommendData.recommendApps.size() / 4;
        if (pageCount > 1) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
        // The ratio is formatted into the string resource and then parsed as HTML for styling.
        String installed = String.format(context.getResources().getString(R.string.users_also_install), recBean.mUserInstallationRatio);
        installedText.setText(Html.fromHtml(installed));
        // Shifts the arrow sideways by the x offset stored in the bean.
        arrowView.setTranslationX(recBean.mUpArrowX);

        // The page's first index is refresh count * 4, so page 1 binds entries 4 to 7 to cells 1
        // to 4.
        bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4), appCell1, 0);
        bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 1), appCell2, 1);
        bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 2), appCell3, 2);
        bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 3), appCell4, 3);

        StatisticsManager.getInstance().logEvent("10010", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_app_cell_1:
                // Uses the same index formula as bindAppCell, so each cell opens the app it
                // currently shows.
                AppDetails detail = recommendData.recommendApps.get(recBean.mRefReshCount * 4);
                AppDetailActivity.startDetailWithTransition(context, detail, appCell1, appCell1.findViewById(R.id.iv_app_icon), TrackHelper.appendAdPluginType("", detail.getAdPluginInfo()));
                break;
            case R.id.recommend_app_cell_2:
                AppDetails detail2 = recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 1);
                AppDetailActivity.startDetailWithTransition(context, detail2, appCell2, appCell2.findViewById(R.id.iv_app_icon), TrackHelper.appendAdPluginType("", detail2.getAdPluginInfo()));
                break;
            case R.id.recommend_app_cell_3:
                AppDetails detail3 = recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 2);
                AppDetailActivity.startDetailWithTransition(context, detail3, appCell3, appCell3.findViewById(R.id.iv_app_icon), TrackHelper.appendAdPluginType("", detail3.getAdPluginInfo()));
                break;
            case R.id.recommend_app_cell_4:
                AppDetails detail4 = recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 3);
                AppDetailActivity.startDetailWithTransition(context, detail4, appCell4, appCell4.findViewById(R.id.iv_app_icon), TrackHelper.appendAdPluginType("", detail4.getAdPluginInfo()));
                break;
            case R.id.btn_refresh:
                recBean.mUserInstallationRatio = SystemUtils.randomInt(85, 95);
                String installed = String.format(context.getResources().getString(R.string.users_also_install), recBean.mUserInstallationRatio);
                installedText.setText(Html.fromHtml(installed));
                // Advances the page and wraps to 0 after the last one. For example, with 3 pages
                // the count goes 0, 1, 2 and then back to 0.
                recBean.mRefReshCount++;
                if (recBean.mRefReshCount % pageCount == 0) {
                    recBean.mRefReshCount = 0;
                }
                bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4), appCell1, 0);
                bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 1), appCell2, 1);
                bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 2), appCell3, 2);
                bindAppCell(recommendData.recommendApps.get(recBean.mRefReshCount * 4 + 3), appCell4, 3);

                StatisticsManager.getInstance().logEvent("10001", "");
                break;
            default:
                break;
        }
    }

    public final void initViews(Context context, RequestManager imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;

        arrowView = itemView.findViewById(R.id.tip_arrow);
        installedText = itemView.findViewById(R.id.tv_installed_users);
        refreshButton = itemView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        appCell1 = itemView.findViewById(R.id.recommend_app_cell_1);
        appCell1.setOnClickListener(this);
        appCell2 = itemView.findViewById(R.id.recommend_app_cell_2);
        appCell2.setOnClickListener(this);
        appCell3 = itemView.findViewById(R.id.recommend_app_cell_3);
        appCell3.setOnClickListener(this);
        appCell4 = itemView.findViewById(R.id.recommend_app_cell_4);
        appCell4.setOnClickListener(this);
    }

    /**
     * Registers the cell for ad statistics when the app has ad info. It then fills the title,
     * halved rating and size, and builds fParam from the ad plugin type. It wires the download
     * button with a track copy indexed 1-based by cell. Finally, it loads the icon with 6dp
     * rounded corners and a placeholder.
     */
    public final void bindAppCell(final AppDetails appDetails, View contentView, int position) {
        if (appDetails.getAdPluginInfo() != null) {
            appDetails.getAdStaticsHelper().registerView(contentView, appDetails.getAdPluginInfo());
        }
        TextView title = contentView.findViewById(R.id.tv_title);
        TextView btnText = contentView.findViewById(R.id.tv_rate_num);
        TextView size = contentView.findViewById(R.id.tv_size);
        title.setText(appDetails.getTitle());
        btnText.setText(String.valueOf(appDetails.getRateScore() / 2f));
        if (appDetails.getGzInfo() != null) {
            size.setText(appDetails.getGzInfo().getSize());
        } else {
            size.setText(appDetails.getSize());
        }

        ImageView imageView = contentView.findViewById(R.id.iv_app_icon);
        String fParam = TrackHelper.appendAdPluginType("", appDetails.getAdPluginInfo());
        TrackInfo trackInfo = null;
        if (getHolderTrackInfo() != null) {
            trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), appDetails);
            trackInfo.assignFrom(appDetails);
            trackInfo.setFParam(fParam);
            trackInfo.setIndex1(position + 1);
        }
        DownloadButton downloadButton = contentView.findViewById(R.id.tv_download);
        downloadButton.setImageView(imageView);
        downloadButton.setTrackInfo(trackInfo);
        downloadButton.bindApp(appDetails, fParam, null);

        this.imageLoader.asDrawable().load(appDetails.getIcon()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(context, 6.0f)))
                .placeholder(R.drawable.ic_empty_bg)).into(imageView);
    }
}
