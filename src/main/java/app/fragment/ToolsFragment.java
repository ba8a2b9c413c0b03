/*
 * Builds the tools tab, which holds a grid of tool shortcuts, a paged banner with an indicator, an
 * update entry showing icons of apps that still need updating, and a native ad banner. onCreate
 * builds the tool list, createContentView binds the views, and onFirstShow wires the grid, pager
 * and update entry and then starts loading the ad. Package, download and update-check callbacks
 * inherited from BaseAppFragment call refreshUpdateBanner. That method rebuilds the shared
 * updateBeans list, which addUpdateIcon draws and updateAll later walks. Taps on tools, on the
 * update entry, on "update all" and on the ad close button all come back to this fragment.
 */
package app.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import statlib.client.core.event.factory.EventFactory;

import app.ad.popup.AdCallback;
import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdKt;
import app.settings.AppConfig;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.sp.hook.EventTracker;
import com.mobile.indiapp.utils.StringUtils;

import app.update.data.UpdateSummary;
import app.update.tasks.UpdateListBuilder;
import app.download.manager.DownloadManager2;
import app.home.list.ToolsAdapter;
import app.home.list.ToolsPagerAdapter;
import app.image.transform.AppIconModels;
import app.image.transform.IconModels;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.PackageUtils;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.track.report.TrackInfoFormatter;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.SearchHeaderView;
import app.update.GpProxyDownloader;
import app.update.PackageManagerHelper;
import app.update.StatusBarUtils;
import app.update.UpdateManager;
import app.util2.DisplayUtil;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;

import com.prinerel.activity.xapk.XapkManagerActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppUninstallActivity;
import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.activity.CleanerActivity;
import com.mobile.indiapp.activity.SettingActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.ToolsItem;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.ToolsCleanIndicator;
import com.mobile.indiapp.widget.ToolsCleanLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ToolsFragment extends BaseAppFragment implements ToolsAdapter.ToolClickListener, View.OnClickListener, ToolsCleanLayout.OnStateChangeListener {
    /**
     * Filled once by initToolItems. Grid positions passed to onToolClick index into this list.
     */
    public List<ToolsItem> toolsItems = new ArrayList<>();
    /**
     * Parallel to itemIconResIds: the title and icon at the same index form one tool item.
     */
    public String[] itemTitles;
    public Integer[] itemIconResIds;

    public TextView updateCountView;
    public LinearLayout updateIconContainer;
    public TextView updateAllButton;
    public RelativeLayout updateEntry;
    public RecyclerView toolsRecycler;
    public ViewPager bannerPager;
    public ToolsCleanIndicator pagerIndicator;
    public TextView updateHintView;
    public View bannerAdView;
    public ImageView adCloseButton;

    public ImageView adIconView;
    public TextView adHeadlineView;
    public TextView adBodyView;
    public TextView adCallToActionView;

    public ToolsPagerAdapter bannerAdapter;
    public Context context;
    public ToolsAdapter toolsAdapter;

    public int iconSize;
    public List<AppUpdateBean> updateBeans = new ArrayList<>();

    /**
     * Read and then cleared in onStateChanged, so each time it is set true, at most one
     * update-check result shows a toast.
     */
    public boolean showUpdateToast;

    /**
     * Extra load attempts allowed when an ad load returns an empty list. It is only decremented
     * and never reset, so one fragment makes at most six loads: the first plus five retries.
     */
    public int adRetryCount = 5;
    /**
     * Stays empty until showAdBanner stores the full track key. onVisible re-reports it only when
     * it is non-empty.
     */
    public String adTrackParam = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context must be cached before initToolItems, which reads a preference through it.
        this.context = getContext();
        // Used later as the RoundedCorners radius for update icons in loadUpdateIcon.
        iconSize = (int) context.getResources().getDimension(R.dimen.audio_icon_width_height);

        initToolItems();
    }

    @Override
    public void onDestroy() {
        // bannerAdapter is created only in onFirstShow, so it is still null if the fragment was
        // never shown.
        if (bannerAdapter != null) {
            bannerAdapter.release();
        }

        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment is shown again in immersive mode, the host's theme reapplies the
            // status bar. The cast requires the host activity to be a BaseActivity.
            if(StatusBarUtils.isImmersive()&&((BaseActivity) getActivity()).getThemeConfig()!=null)
                ((BaseActivity) getActivity()).getThemeConfig().applyStatusBar();

        }
    }

    public final void initToolItems() {
        itemTitles = getResources().getStringArray(R.array.tools_item_title_array);

        // The icon array matches the title count, but only four slots are filled. The title
        // resource must therefore hold exactly four entries: fewer throws
        // ArrayIndexOutOfBoundsException, and more leaves null icons that fail to unbox in the
        // loop below.
        itemIconResIds = new Integer[itemTitles.length];
        itemIconResIds[0] = R.drawable.ic_tool_clean;
        itemIconResIds[1] = R.drawable.ic_tool_uninstall;
        itemIconResIds[2] = R.drawable.ic_tool_setting;
        itemIconResIds[3] = R.drawable.ic_xapk_installer;

        // A missing preference counts as true. When it is false, the first title and the clean
        // icon are removed together so the indices stay aligned. For example, four titles become
        // three, and the clean tool disappears from the grid.
        if(!PrefsStore.getBoolean(context,"free_share_switch",true)){
            // drop the first item when the switch is off
            List<String> titleList = new ArrayList<>(Arrays.asList(itemTitles));
            titleList.remove(0);
            itemTitles = titleList.toArray(new String[titleList.size()]);

            List<Integer> iconResIdList = new ArrayList<>(Arrays.asList(itemIconResIds));
            iconResIdList.remove(0);
            itemIconResIds = iconResIdList.toArray(new Integer[iconResIdList.size()]);
        }

        // Each name is joined to the icon at the same index. onToolClick later dispatches on this
        // icon id rather than on the position, so dropping the first item does not shift what each
        // tool does.
        for (int i = 0; i < itemTitles.length; i++) {
            ToolsItem item = new ToolsItem();
            item.itemName = itemTitles[i];
            item.itemIconResId = itemIconResIds[i];
            toolsItems.add(item);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        bindViews(view);
        return view;
    }

    public void bindViews(View view) {
        updateCountView = view.findViewById(R.id.tv_update_app_count);
        updateIconContainer = view.findViewById(R.id.ll_update_app_icon_container);
        updateAllButton = view.findViewById(R.id.tv_update_all);
        updateEntry = view.findViewById(R.id.rl_update_entry);

        toolsRecycler = view.findViewById(R.id.rv_tool_items);
        bannerPager = view.findViewById(R.id.vp_tool_banner);
        pagerIndicator = view.findViewById(R.id.tv_pager_indicate);

        // Only these two views and adCloseButton (set in showAdBanner) send their taps to onClick.
        updateAllButton.setOnClickListener(this);
        updateEntry.setOnClickListener(this);

        // The ad views use ids from the ad mediator package's R class, so the inflated layout must
        // contain views with those ids; otherwise these fields stay null.
        updateHintView = findView(view,R.id.hint);

        bannerAdView = findView(view,R.id.banner_ad);
        adCloseButton = findView(view,com.ixnobex.feature.ad.mediator.R.id.ad_close);

        adIconView = findView(view,R.id.ad_icon);
        adHeadlineView = findView(view,com.ixnobex.feature.ad.mediator.R.id.ad_headline);
        adBodyView = findView(view,com.ixnobex.feature.ad.mediator.R.id.ad_body);
        adCallToActionView = findView(view,com.ixnobex.feature.ad.mediator.R.id.ad_call_to_action);
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        super.onContentCreated(contentView, savedInstanceState);
        if(StatusBarUtils.isImmersive()){
            // In immersive mode the content is drawn under the status bar, so it is pushed down by
            // the status bar height and the header gets the same top padding.
            contentView.setPadding(0,StatusBarUtils.getStatusBarHeight(getContext()),0,0);

            getPresenter().applyTopPadding();
            if(((BaseActivity) getActivity()).getThemeConfig()!=null)
                ((BaseActivity) getActivity()).getThemeConfig().applyStatusBar();
        }

        ((SearchHeaderView) getPresenter()).hideEntrance();
    }

    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        // The presenter is the search header, here repurposed to show a plain white title bar.
        SearchHeaderView header = (SearchHeaderView) getPresenter();
        header.setViewBackgroundColor(Color.WHITE);

        header.showMessage(true,getResources().getString(R.string.tools_title));

        // Four tools per row. The fixed-size and nested-scrolling flags are set because the grid
        // sits inside the page layout.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        toolsRecycler.setLayoutManager(layoutManager);
        toolsRecycler.addItemDecoration(new DividerItemDecoration(0xffeeeeee, 15,new DividerItemDecoration.ThresholdSpacing(1)));
        toolsRecycler.setHasFixedSize(false);
        toolsRecycler.setNestedScrollingEnabled(false);

        toolsAdapter = new ToolsAdapter(toolsItems, context);
        toolsRecycler.setAdapter(toolsAdapter);
        toolsAdapter.setListener(this);

        bannerAdapter = new ToolsPagerAdapter(this);
        // The indicator takes its count from the adapter before the pager is attached, so the dots
        // exist when the first page is selected.
        pagerIndicator.setCount(bannerAdapter.getCount());
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerIndicator.setPosition(position);
                // Page index 1 is reported each time it becomes selected, including on repeat
                // visits while swiping.
                if(position==1) {
                    StatisticsManager.getInstance().report("10010", "199_0_4_0_0");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The page listener is added before setAdapter so the indicator follows the pager from its
        // first selection.
        bannerPager.setAdapter(bannerAdapter);

        // The entry is drawn now from whatever update data is currently available. Later package,
        // download and update callbacks redraw it.
        refreshUpdateBanner();
        toolsAdapter.setListener(this);

        UpdateManager.getInstance().reloadCache();

        // The ad loads only after the views and adapters exist, because showAdBanner writes
        // straight into the bound ad views.
        markPopupAdAndLoadBanner();
    }

    @Override
    public void onVisible(Bundle savedInstanceState) {
        super.onVisible(savedInstanceState);

        // The impression is reported again each time the fragment becomes visible, but only while
        // the ad is shown and a track key exists. Closing the ad sets it GONE, which stops these
        // repeats.
        if (bannerAdView != null && bannerAdView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(adTrackParam)) {
            StatisticsManager.getInstance().reportTrack(adTrackParam, "");
        }
    }

    public final void markPopupAdAndLoadBanner() {
        // The popup key is recorded as shown through PopupAdKt before every banner load started
        // from onFirstShow.
        PopupAdKt.checkAndRecordShown("tools_popup_ad", true);
        loadBannerAd();
    }

    public final void loadBannerAd() {
        // are new user protected
        if (AppConfig.isNewUserProtected()) {
            LogUtils.logVerbose("in new user protect");
            return;
        }

        LogUtils.logVerbose("start load tools banner.");

        // An empty result triggers an immediate reload while retries remain. For example, six
        // empty results in a row use up the counter from 5 to 0, and the last one stops. A
        // non-empty result shows only its first item and does not reset the counter.
        AdLoader.loadAdWithCallback("Tools_page_native_ads", null, new AdCallback() {
            @Override
            public void onAdsLoaded(String placeId, List<? extends AppDetails> list) {
                if (list.isEmpty()) {
                    if (adRetryCount > 0) {
                        adRetryCount--;
                        loadBannerAd();
                    }
                } else {
                    showAdBanner(list.get(0));
                }
            }
        });
    }

    public final void showAdBanner(AppDetails details) {
        // All the ad setup is wrapped in a try block so that any failure is only logged. If a
        // later step throws, the banner may already be visible with partial content.
        try {
            // The close button goes through onClick, which hides the whole banner.
            adCloseButton.setOnClickListener(this);

            bannerAdView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(details.getIcon())
                    .transform(new RoundedCorners(DisplayUtil.dpToPx(4.0F)))
                    .placeholder(R.drawable.ic_app_default)
                    .into(adIconView);

            adHeadlineView.setText(details.getTitle());
            adBodyView.setText(details.getDescription());
            adCallToActionView.setOnClickListener(new BannerAdClickListener(this, details));
            // A tap anywhere on the banner is forwarded to the call-to-action view, so every click
            // takes the BannerAdClickListener path and its tracking.
            bannerAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adCallToActionView.performClick();
                }
            });
            details.getAdStaticsHelper().registerView(bannerAdView, details.getAdPluginInfo());

            // The track info combines this fragment's track info with the ad details. Its full key
            // is kept in adTrackParam for the re-reports in onVisible and is reported once here.
            TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getTrackInfo(), details);
            trackInfo.setFParam(TrackHelper.appendNewAdType("1020_0_0_0_0"));
            adTrackParam = TrackInfoFormatter.buildFullKey(trackInfo);
            StatisticsManager.getInstance().reportTrack(adTrackParam, "");
        } catch (Exception e) {
            LogUtils.logInfo(BaseFragment.TAG, e);
        }
    }

    public final void refreshUpdateBanner() {
        // Callbacks can arrive after the fragment is detached, so the method does nothing then.
        if (!SystemUtils.isFragmentAlive(this)) {
            return;
        }

        // These views are bound in bindViews, so callbacks that arrive before the content view
        // exists are ignored.
        if (updateEntry == null || updateCountView == null || updateIconContainer == null) {
            return;
        }

        // The summary supplies the candidate updates and an overall count. The count is used only
        // for the hint text when no entry is left to show.
        UpdateSummary summary = UpdateListBuilder.buildUpdateLists(context);
        List<AppUpdateBean> listUpdated = null;
        int totalUpdateSize = 0;
        if (summary != null) {
            listUpdated = summary.updates;
            totalUpdateSize = summary.updateCount;
            // The list is rebuilt from scratch on each refresh. When summary is null this block is
            // skipped, so updateBeans keeps its previous contents and those are drawn below.
            if (ListUtils.isListNotEmpty(updateBeans)) {
                updateBeans.clear();
            }
            if (listUpdated != null && listUpdated.size() > 0) {
                AppUpdateBean updateBean;
                DownloadTaskInfo downloadTaskInfo;
                PackageInfo packageInfo;
                for (AppUpdateBean item : listUpdated) {
                    updateBean = item;
                    downloadTaskInfo = DownloadManager2.getInstance().findTask(item.getPublishId());
                    // Beans without a version code are never listed.
                    if (updateBean.getVersionCode() == null) {
                        continue;
                    }
                    packageInfo = PackageManagerHelper.getInstance().getPackageInfo(updateBean.getPackageName());

                    // A bean is kept if it has no download task or its download is unfinished.
                    // After a completed download it is kept only if the package is missing or the
                    // installed versionCode is lower than the bean's parsed version. For example,
                    // installed 10 and bean "12" is kept; installed 12 is dropped.
                    if (downloadTaskInfo == null || !downloadTaskInfo.isCompleted()) {
                        updateBeans.add(updateBean);
                    } else {
                        if (!PackageUtils.hasPackage(getActivity(), updateBean.getPackageName()) || packageInfo == null || packageInfo.versionCode < StringUtils.parseIntSafe(updateBean.getVersionCode())) {
                            updateBeans.add(updateBean);
                        }
                    }
                }
            }
        }

        // Old icons are removed so repeated refreshes do not stack them.
        if (updateIconContainer.getChildCount() > 0) {
            updateIconContainer.removeAllViews();
        }

        // Each icon is a 30dp square with a 10dp gap to its right.
        int imageWidth = DisplayUtil.dp2px(context, 30.0F);
        int imageHeight = imageWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        params.rightMargin = DisplayUtil.dp2px(context, 10.0F);

        int updateCount;
        if (updateBeans != null) {
            updateCount = updateBeans.size();
            // When nothing is left, the count and the button are hidden. If the summary reported
            // updates, for example three that are all already downloaded and installed, the
            // formatted hint shows that count; otherwise the plain second hint is shown.
            if (updateCount <= 0) {
                updateCountView.setVisibility(View.GONE);
                updateIconContainer.removeAllViews();
                updateAllButton.setVisibility(View.GONE);
                if (totalUpdateSize > 0) {
                    updateHintView.setText(Html.fromHtml(String.format(getString(R.string.update_hint),totalUpdateSize)));
                } else {
                    updateHintView.setText(getString(R.string.update_hint2));
                }
                return;
            }

            // The placeholders are filled to give the report key. With three updates it becomes
            // "14_7_2_3_0".
            StatisticsManager.getInstance().report("10010",
                    "14_{type}_2_{listSize}_0"
                            .replace("{type}", "7")
                            .replace("{listSize}", String.valueOf(updateCount)));

            // At most five icons are shown: three updates give three icons, and eight give only
            // the first five.
            if (updateCount < 5) {
                for (int i = 0; i < updateCount; i++) {
                    addUpdateIcon(params, i, updateBeans.get(i));
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    addUpdateIcon(params, i, updateBeans.get(i));
                }
            }

            // The count shows the full list size, for example 8, even though only five icons are
            // drawn.
            updateCountView.setText(String.valueOf(updateCount));
            updateCountView.setVisibility(View.VISIBLE);
            updateAllButton.setText(getResources().getString(R.string.string_update_all));
            updateEntry.setVisibility(View.VISIBLE);
            updateAllButton.setVisibility(View.VISIBLE);
            // The hint is cleared whenever entries are shown, so it appears only in the empty
            // states.
            updateHintView.setText(null);

        } else {
            updateCountView.setVisibility(View.GONE);
            updateIconContainer.removeAllViews();
            updateAllButton.setVisibility(View.GONE);
            if (totalUpdateSize > 0) {
                updateHintView.setText(Html.fromHtml(String.format(getString(R.string.update_hint),totalUpdateSize)));
            } else {
                updateHintView.setText(getString(R.string.update_hint2));
            }
        }
    }

    public final void addUpdateIcon(LinearLayout.LayoutParams params, int index, AppUpdateBean item) {
        ImageView updateIcon = new ImageView(context);
        // A null bean gets the no-update placeholder and hides "update all". INVISIBLE keeps the
        // button's space, so the layout does not shift.
        if (item != null) {
            loadUpdateIcon(item, updateIcon);
        } else {
            updateIcon.setImageResource(R.drawable.iv_no_update_app);
            updateAllButton.setVisibility(View.INVISIBLE);
            updateIcon.setBackgroundResource(R.drawable.ic_app_default);
        }
        // Inserting at the loop index keeps the icons in the same order as updateBeans.
        updateIconContainer.addView(updateIcon, index, params);
    }

    public final void loadUpdateIcon(AppUpdateBean item, ImageView updateIcon) {
        final DownloadTaskInfo downloadTaskInfo;
        // Silent pre-downloaded updates take their icon from the remote URL if one is present, and
        // otherwise from the downloaded file once its task has completed. Other updates load the
        // icon of the installed package by name.
        if (item.isSilentPreDownload()) {
            if (!TextUtils.isEmpty(item.getIcon())) {
                Glide.with(this)
                        .asBitmap()
                        .load(item.getIcon())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_app_default).centerCrop().transform(new RoundedCorners(iconSize)))
                        .into(updateIcon);
            } else {
                downloadTaskInfo = DownloadManager2.getInstance().findTask(item.getPublishId());
                if (downloadTaskInfo != null && downloadTaskInfo.isCompleted()) {
                    Glide.with(this)
                            .asBitmap()
                            .load(new IconModels.LocalFileModel(downloadTaskInfo.getLocalPath()))
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_app_default).centerCrop().transform(new RoundedCorners(iconSize)))
                            .into(updateIcon);
                } else {
                    // With neither a URL nor a completed file there is no icon source, so the
                    // placeholder is shown and "update all" is hidden.
                    updateIcon.setImageResource(R.drawable.iv_no_update_app);
                    updateAllButton.setVisibility(View.INVISIBLE);
                    updateIcon.setBackgroundResource(R.drawable.ic_app_default);
                }
            }
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(new AppIconModels.AppIconModel(item.getPackageName()))
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_app_default).centerCrop().transform(new RoundedCorners(iconSize)))
                    .into(updateIcon);
        }
    }

    @Override
    public void onStateChanged(boolean success) {
        // The entry is rebuilt only after a successful check. A failed check leaves the current
        // icons in place.
        super.onStateChanged(success);
        if (success) {
            refreshUpdateBanner();
        }
        if (showUpdateToast) {
            Toast.makeText(context, success ? R.string.checked_apps_update : R.string.checked_apps_update_failed, Toast.LENGTH_SHORT).show();
        }
        // The flag is cleared whatever the result, so a later check shows no toast unless the flag
        // is set again.
        showUpdateToast = false;
    }

    @Override
    public void onPackageFound(PackageInfo packageInfo) {
        super.onPackageFound(packageInfo);
        // A new package can make an update obsolete, so the entry is redrawn and the update cache
        // is also reloaded.
        refreshUpdateBanner();

        UpdateManager.getInstance().reloadCache();
    }

    @Override
    public void onPackageMissing(String appPkg) {
        super.onPackageMissing(appPkg);
        refreshUpdateBanner();
    }

    @Override
    public void onSpeedChanged(DownloadTaskInfo task, int speed) {
        super.onSpeedChanged(task, speed);
        // This runs the full update-list rebuild on every speed report from any non-null task.
        if (task != null) {
            refreshUpdateBanner();
        }

    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo task, int toStatus, int fromStatus) {
        super.onTaskStateChanged(task, toStatus, fromStatus);
        // The entry is redrawn only when a task moves into a completed status, because completion
        // changes which beans are kept.
        if (task != null && task.isCompleted(toStatus)) {
            refreshUpdateBanner();
        }
    }

    @Override
    public void onToolClick(int position) {

        // The position indexes toolsItems, and the action is then chosen by the item's icon id.
        ToolsItem toolItem = toolsItems.get(position);
        if(toolItem==null) return;

        switch (toolItem.itemIconResId){
            case R.drawable.ic_tool_clean:
                StatisticsManager.getInstance().report("10001", "199_0_3_0_0");
                // The clean tool's new-tag preference is cleared before the cleaner opens.
                PrefsStore.putBoolean(context,"tools_item_new_tag",false);
                CleanerActivity.startWithSource(context,CleanerActivity.sourceTypeOne);
                break;
            case R.drawable.ic_tool_uninstall:
                AppUninstallActivity.start(context);
                break;
            case R.drawable.ic_tool_setting:
                SettingActivity.start(context);
                break;
            case R.drawable.ic_xapk_installer://xapk tools item click
                // Without storage permission the fragment requests it first. A denial re-requests
                // through requestPermissionsList and passes this same callback, so the next result
                // reaches these handlers again.
                if (!PermissionHelper.checkPermissions(activity,PermissionHelper.storagePermissions)) {
                    PermissionHelper.requestPermissionsForFragment(this,PermissionHelper.storagePermissions, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            XapkManagerActivity.Companion.start(activity);
                            EventFactory.create("tools_apk_click").report();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            PermissionHelper.requestPermissionsList(activity, Arrays.asList(PermissionHelper.storagePermissions), this);
                        }
                    });
                } else {
                    XapkManagerActivity.Companion.start(activity);
                    EventFactory.create("tools_apk_click").report();
                }
                break;
            case R.drawable.ic_tool_share:
                PrefsStore.putBoolean(context,"show_item_share_new_flag",true);
                StatisticsManager.getInstance().report("10001",
                        "202_0_0_0_{A}".replace("{A}","1"));
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
        // This can be called before bindViews, while the indicator is still null.
        ToolsCleanIndicator indicator = pagerIndicator;
        if (indicator == null) {
            return;
        }
        // switch the indicator colors from level 4 on
        if (state >= 4) {
            indicator.setColors(new int[]{-8530647, -15155411});
        } else {
            indicator.setColors(new int[]{-14844, -98048});
        }
    }

    @Override
    public void onClick(View v) {
        // The ids match the three views given this listener in bindViews and showAdBanner.
        switch (v.getId()) {
            case R.id.rl_update_entry:
                openAppUpdate();
                break;
            case R.id.tv_update_all:
                checkPermissionAndUpdateAll();
                break;

            case com.ixnobex.feature.ad.mediator.R.id.ad_close:
                // Hiding the banner also stops the impression re-reports in onVisible.
                bannerAdView.setVisibility(View.GONE);

                EventTracker.trackEvent("tools_banner_close");
                break;
        }
    }

    public final void checkPermissionAndUpdateAll() {
        // Same permission flow as the XAPK tool: updateAll runs only once storage access is
        // granted.
        if (!PermissionHelper.checkPermissions(activity,PermissionHelper.storagePermissions)) {
            //not granted, request
            PermissionHelper.requestPermissionsForFragment(this,PermissionHelper.storagePermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    updateAll();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    PermissionHelper.requestPermissionsList(activity, Arrays.asList(PermissionHelper.storagePermissions), this);
                }
            });
        } else {
            updateAll();
        }
    }

    public void openAppUpdate() {
        AppUpdateActivity.start(context);
        StatisticsManager.getInstance().report("10001", "14_7_3_8_0");
    }

    public final void updateAll() {

        // Does nothing when updateBeans is empty, so no report is sent and no screen opens.
        if (!ListUtils.isListNotEmpty(updateBeans)) {
            return;
        }

        AppUpdateBean updateBean = null;
        boolean gotoUpdatePage = false;
        StatisticsManager.getInstance().report("10001", "14_7_3_9_0");
        for (AppUpdateBean updateBeanItem : updateBeans) {
            updateBean = updateBeanItem;
            if (updateBean != null) {
                // A silent pre-downloaded bean whose task reports state 0 or 2 plays the update
                // animation instead of starting a proxy download, and skips the rest of the loop.
                if (updateBean.isSilentPreDownload()) {
                    DownloadTaskInfo preDownloadTask = DownloadManager2.getInstance().findTask(updateBean.getPublishId());
                    if (preDownloadTask != null) {
                        int installStatus = preDownloadTask.getForceRecAppFakeState();
                        if(installStatus == 0
                                || installStatus == 2) {
                            DownloadManager2.getInstance().startUpdateAnimation(preDownloadTask, updateBean, "3", -1);
                            StatisticsManager.getInstance().report("10001", "103_4_0_0_3");
                            continue;
                        }
                    }
                }
                AppDetails appDetail = AppUpdateBean.getAppDetailsByUpdateBean(context, updateBean);
                // The flag becomes true as soon as one bean has no download task before its own
                // download starts, and it never goes back to false.
                if (!gotoUpdatePage) {
                    gotoUpdatePage = DownloadManager2.getInstance().findTask(appDetail.getPublishId()) == null;
                }
                // Incremental updates pass 1 and full updates pass 0.
                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetail, updateBean.isIncrementUpdate() ? 1 : 0, "ToolUpdateAll", "14_7_3_9_0", "10015");
                DownloadStatReporter.reportUpdateDownload("10015","14_7_3_9_0",updateBean);

                StatisticsManager.getInstance().report("10015" , "14_7_3_9_0", updateBean.getPackageName());
            }
        }
        // The update screen always opens here, even if every bean took the animation path and the
        // flag is still false.
        AppUpdateActivity.startWithAd(context, gotoUpdatePage);
    }

    @Override
    public boolean isOverlay() {
        return true;
    }
}
