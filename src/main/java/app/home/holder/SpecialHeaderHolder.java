/*
 * Binds a special's header card. The card shows either a background image or a plain title, an
 * action that opens the special's full page, and the special's apps in the inherited RecyclerView
 * with optional load-more. bind() skips work when the same unchanged special is passed again.
 * Otherwise it records two tracking strings and, when there is a background image, loads it
 * asynchronously and rebinds the app list once the bitmap arrives. Without an image it falls back
 * to a white background and the title. As the adapter's download listener, it reports an app
 * reaching download state 0 to a weakly held recommendation callback.
 */
package app.home.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.home.adapter.AppListAdapter;
import app.home.card.SpecialAppsHolder;
import app.stat2.StatisticsManager;
import app.ui.widget.CenterCropDrawable;
import app.util2.DisplayUtil;
import app.util2.SystemUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prinerel.activity.special.MultiPageSpecialActivity;
import com.prinerel.viewmodel.special.SpecialViewModel;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.HomeDownloadRecBean;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.lang.ref.WeakReference;
import java.util.List;

public class SpecialHeaderHolder extends SpecialBaseHolder implements View.OnClickListener, DownloadButton.OnButtonStateListener {
    public RequestManager requestManager;
    public TextView titleView;
    public View actionView;
    public View bgView;
    public String trackParam;
    public String bgTrackParam;
    public Context adapterContext;
    public AppListAdapter adapter;
    public View topBarView;
    public View tagView;


    /**
     * Time of the last accepted click, in milliseconds. It is 0 until the first click.
     */
    public long lastClickTime;
    /**
     * Held weakly so this holder does not keep the listener alive. Once the listener is cleared,
     * download events are not reported.
     */
    public WeakReference<SpecialAppsHolder.HomeRecommendListener> callbackRef;


    public SpecialHeaderHolder(Context context, View itemView, RequestManager requestManager, TrackInfo trackInfo, WeakReference<SpecialViewModel> weakReference) {
        super(itemView, trackInfo, weakReference);
        initViews(context, requestManager);
    }

    public final void initViews(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        adapterContext = context;
        titleView = itemView.findViewById(R.id.header_title);
        itemView.findViewById(R.id.title_big);
        tagView = itemView.findViewById(R.id.tags);
        topBarView = itemView.findViewById(R.id.topBar);
        actionView = itemView.findViewById(R.id.action);
        bgView = itemView.findViewById(R.id.bg_view);
        TextView subTitleView = itemView.findViewById(R.id.header_subtitle);

        actionView.setOnClickListener(this);
        // Root clicks only pass through the double-click check, because onClick acts only on
        // actionView.
        itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A second tap within 200 ms of the last accepted one is dropped.
        if (isDoubleClick()) {
            return;
        }
        if (currentSpecial == null) {
            return;
        }

        if (v == actionView) {
            StatisticsManager.getInstance().reportEventWithExtra("10001",
                    trackParam, null);
            // Without pageNext the single-page details screen opens. With pageNext the multi-page
            // screen receives it along with the title.
            if (currentSpecial.getPageNext() == null) {
                SpecialDetailsActivity.startWithLogF(adapterContext, currentSpecial.getDataSource(), currentSpecial.getAppCategory(), trackParam);
            } else {
                MultiPageSpecialActivity.Companion.start(
                        adapterContext,
                        currentSpecial.getDataSource(),
                        currentSpecial.getAppCategory(),
                        currentSpecial.getTitle(),
                        currentSpecial.getPageNext(),
                        trackParam);
            }
        }
    }


    /**
     * Returns true only when the gap since the last accepted click is strictly between 0 and 200
     * ms, and the stored time is left unchanged. With the last click at 1000, a click at 1150 is
     * rejected, while a click at 1250 is accepted and stored. A zero or negative gap counts as a
     * fresh click.
     */
    public final boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        if (interval < 200 && interval > 0) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }


    /**
     * The URL is read from currentSpecial, which bind() sets just before calling this. The special
     * argument is only marked as loaded and rebound.
     */
    public final void loadBgImage(final AppSpecial special, final String trackParam, final int position) {
        RequestOptions requestOptions = RequestOptions.noTransformation();

        requestManager.asBitmap().apply(requestOptions).load(currentSpecial.getBgImgUrl()).into(new ViewTarget<View, Bitmap>(bgView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // A null bitmap changes nothing. Otherwise the bitmap is shown center-cropped, the
                // special is flagged as loaded, and the list is rebound.
                if (resource != null) {
                    CenterCropDrawable xdrawable = new CenterCropDrawable(resource);
                    applyBackground(bgView, xdrawable);
                    special.setBgImgLoaded(true);
                    bindAppList(special, trackParam, position);
                }
            }

        });
    }

    /**
     * The placeholders are replaced in order. For id 42 at position 0 the result is
     * "55_0_42_10001_1"; the position becomes 1-based here.
     */
    public final String buildTrackParam(long id, int position) {
        return "55_f2_f3_f4_{position}"
                .replace("f2", "0")
                .replace("f3", String.valueOf(id))
                .replace("f4", "10001")
                .replace("{position}", String.valueOf(position + 1));
    }

    /**
     * The module-type placeholder becomes 10001 and the position is used as given. bind() passes
     * position + 1, so id 42 at position 0 gives "57_0_42_10001_1".
     */
    public final String buildDetailTrackParam(long id, int position) {
        return "57_0_{id}_{模块类型}_{position}"
                .replace("{模块类型}", "10001")
                .replace("{id}", String.valueOf(id))
                .replace("{position}", String.valueOf(position));
    }

    public void bind(AppSpecial appSpecial, int position) {

        // Binding the same object again is skipped unless its data-changed flag is set.
        if (appSpecial == null || (currentSpecial == appSpecial && !appSpecial.isDataChanged())) {
            return;
        }
        // The scroll position is restored only when switching to a different special object.
        if (currentSpecial != appSpecial) {
            restoreScrollPosition(appSpecial);
        }
        // Clearing the flag makes the next bind of this same object a no-op until its data changes
        // again.
        appSpecial.setDataChanged(false);
        // Reset here; bindAppList recomputes it.
        canLoadMore = false;
        bgTrackParam = buildDetailTrackParam(appSpecial.getId(), position + 1);
        trackParam = buildTrackParam(appSpecial.getId(), position);
        currentSpecial = appSpecial;
        if (!TextUtils.isEmpty(currentSpecial.getBgImgUrl())) {
            loadBgImage(appSpecial, bgTrackParam, position);
            titleView.setVisibility(View.GONE);
            actionView.setVisibility(View.VISIBLE);
        } else {
            // Cancels any pending background request on bgView, so a late load for an earlier
            // special cannot paint over this card.
            requestManager.clear(bgView);
            applyBackground(bgView, null);
            bgView.setBackgroundColor(Color.WHITE);
            if (!TextUtils.isEmpty(currentSpecial.getTitle())) {
                actionView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(currentSpecial.getTitle());
                tagView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
            }
        }
        // The top bar is hidden only on the first card.
        if (position == 0) {
            topBarView.setVisibility(View.GONE);
        } else {
            topBarView.setVisibility(View.VISIBLE);
        }
        // The list is bound right away with bgTrackParam, and again when a background image
        // finishes loading.
        bindAppList(currentSpecial, bgTrackParam, position);
    }

    public final void bindAppList(AppSpecial appSpecial, String trackParam, int position) {
        List apps = appSpecial.getApps();
        // Without pageNext, at most the first three apps are shown; a list of 5 becomes a 3-item
        // view of the same list.
        if (currentSpecial.getPageNext() == null && apps.size() > 3) {
            apps = apps.subList(0, 3);
        }

        // The adapter is created once with the tracking string and TrackInfo of the first bind.
        // Later binds only replace its data.
        if (adapter == null) {
            adapter = new AppListAdapter(adapterContext, requestManager, trackParam, getHolderTrackInfo());
            adapter.setDownloadListener(this);
            adapter.setData(apps);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(apps);
        }
        // Load-more is enabled only when pageNext exists and reports more pages.
        canLoadMore = currentSpecial.getPageNext() != null && currentSpecial.getPageNext().getHasMore();
        refreshLayout.setDisableLoadMore(!canLoadMore);
        // Overscroll is turned off while load-more is enabled.
        recyclerView.setOverScrollMode(canLoadMore ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
        adapter.setHasMore(canLoadMore);
    }


    public final void applyBackground(View view, Drawable background) {
        if (view == null)
            return;
        view.setBackground(background);
    }

    public void setCallbackRef(WeakReference<SpecialAppsHolder.HomeRecommendListener> callbackRef) {
        this.callbackRef = callbackRef;
    }

    @Override
    public void onButtonStateChanged(View downloadButton, int downloadState, AppDetails mAppDetails) {
        SpecialAppsHolder.HomeRecommendListener callback = null;
        if (callbackRef != null) {
            callback = callbackRef.get();
        }
        if (callback != null && downloadButton != null) {
            if (mAppDetails != null) {
                // Only download state 0 triggers a recommendation; other states are ignored.
                if (downloadState == 0) {
                    HomeDownloadRecBean homeRecommendBean = new HomeDownloadRecBean();
                    homeRecommendBean.mAppDetails = mAppDetails;
                    homeRecommendBean.mPosition = getAdapterPosition();
                    // The install ratio shown is a random value from SystemUtils.randomInt between
                    // 85 and 95.
                    homeRecommendBean.mUserInstallationRatio = SystemUtils.randomInt(85, 95);

                    // 顶部箭头跟接近点击的下载按钮位置的居中
                    int[] location = new int[2];
                    downloadButton.getLocationInWindow(location);
                    // The arrow x is the button's center in window coordinates minus 8dp. A button
                    // at x 300 with width 100 has its center at 350; at 2x density the arrow lands
                    // near 334.
                    int buttonX = location[0] + downloadButton.getWidth() / 2;
                    int topArrowX = buttonX - DisplayUtil.dp2px(adapterContext, 8.0f);
                    homeRecommendBean.mUpArrowX = topArrowX;

                    callback.onHomeRecommend(homeRecommendBean);
                }
            }
        }
    }
}
