/*
 * Shows one native ad in a non-cancelable dialog fragment and reports its show, click, close and
 * exit events. The full constructor stores the ad, its config and the stat source; show() then
 * reports the display, onViewCreated binds icon, title and native ad view, and bindViewListeners
 * attaches click handling. An ad action may start a download, open the app detail page or open the
 * download manager, depending on the config action, the placement and whether an action already
 * happened. Layout and window parameters come from contentDelegate, a bottom style unless another
 * is passed.
 */
package app.ad.popup2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.dialog.BaseDialogFragment;
import app.dialog.BottomDialogStyle;
import app.dialog.DialogWindowStyle;
import app.sp.hook.EventTracker;
import app.stat2.StatisticsManager;
import app.track.TrackHelper;
import app.track.report.TrackInfoFormatter;
import app.update.GpProxyDownloader;
import app.util2.DisplayUtil;
import app.util2.LogUtils;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.util2.ToastUtils;
import ad.nativead.adapter.NativeApiAd;

import com.prinerel.model.ad.DialogAdConfig;
import com.gamefun.apk2v.R;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AdPopupDialog extends BaseDialogFragment implements DialogWindowStyle, View.OnClickListener {
    public HashMap _$_findViewCache;
    public Activity activity;
    public AppDetails appDetails;
    public DialogAdConfig adConfig;
    public String statFrom;
    public final TrackInfo trackInfo = new TrackInfo("adDialog");
    /**
     * False until the first ad action ends; after that, on the exit placement, further actions
     * open the download manager instead of downloading again.
     */
    public boolean filesMode;
    /**
     * Default for the no-arg constructor; the full constructor replaces it.
     */
    public DialogWindowStyle contentDelegate = new BottomDialogStyle();

    public AdPopupDialog() {
    }

    @Override
    public int getLayoutRes() {
        return this.contentDelegate.getLayoutRes();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        // If the fragment manager refuses the show with IllegalStateException, the exception is
        // swallowed and the show report is skipped, since it sits after super.show.
        try {
            super.show(manager, tag);
            StatisticsManager.getInstance().reportShow(TrackInfoFormatter.buildFullKey(this.trackInfo), "");
        } catch (IllegalStateException unused) {
        }
    }

    public final void bindViewListeners(View view) {
        ((ImageView) view.findViewById(R.id.iv_close)).setOnClickListener(this);
        TextView textView = view.findViewById(R.id.tv_exit);
        if (textView != null) {
            textView.setOnClickListener(this);
        }
        ((NativeAdView) view.findViewById(R.id.native_ad)).setOnAdActionListener(new NativeAdView.OnAdActionListener() {
            @Override
            public final void onClose(boolean isClicked) {
                StringBuilder builder = new StringBuilder().append("adClick action ");
                DialogAdConfig config = AdPopupDialog.this.adConfig;
                LogUtils.logVerbose(builder.append(config != null ? Integer.valueOf(config.getAction()) : null).toString());
                AppDetails details = AdPopupDialog.this.appDetails;
                if (details != null) {
                    AdPluginObject adPluginInfo = details.getAdPluginInfo();
                    // Only ads whose plugin info marks an APK action run handleAdAction;
                    // dismissal, reporting and the filesMode flag apply to every action.
                    if (adPluginInfo != null && adPluginInfo.isApkAction()) {
                        AdPopupDialog.this.handleAdAction();
                    }
                }
                AdPopupDialog.this.handleDismissAction();
                AdPopupDialog.this.reportAdClick();
                AdPopupDialog.this.filesMode = true;
            }
        });
    }

    public final void handleAdAction() {
        // Worked case on the exit placement with config action 1: the first action starts the
        // proxy download and shows the task-added toast; once filesMode is true, the next one
        // opens the download manager. Outside the exit placement filesMode is ignored.
        if (!this.filesMode || !isExitPopupPlacement()) {
            DialogAdConfig dialogAdConfig = this.adConfig;
            // A missing config falls to the download branch; only action 2 opens the detail page.
            if (dialogAdConfig == null || dialogAdConfig.getAction() != 2) {
                GpProxyDownloader.getInstance().startDefaultProxyDownload(this.appDetails, 0, "detail_download", TrackHelper.appendNewAdType(this.statFrom), "10003");
                ToastUtils.show(NineAppsApplication.getInstance(), R.string.task_added);
                return;
            }
            Activity activity = this.activity;
            AppDetails details = this.appDetails;
            if (details != null) {
                AppDetailActivity.startDetail(activity, details, true, TrackHelper.appendNewAdType(this.statFrom));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            DownloadManagerActivity.start(this.activity);
        }
    }

    public final void handleDismissAction() {
        DialogAdConfig dialogAdConfig = this.adConfig;
        // Only config action 3 closes the dialog after an ad action.
        if (dialogAdConfig != null && dialogAdConfig.getAction() == 3) {
            dismiss();
        }
    }

    /**
     * True only when the ad's plugin placement id equals the exit-popup id; a missing app, plugin
     * info or id gives false.
     */
    public final boolean isExitPopupPlacement() {
        AppDetails details = this.appDetails;
        if (details == null) {
            return false;
        }
        AdPluginObject adPluginInfo = details.getAdPluginInfo();
        if (adPluginInfo == null) {
            return false;
        }
        String placement_id = adPluginInfo.getPlacement_id();
        return placement_id != null && placement_id.equals("9Apps_exit_popup_ads");
    }

    public final void reportAdClick() {
        if (isExitPopupPlacement()) {
            // The click type is added only for the exit placement, the only one where filesMode
            // changes behavior.
            EventTracker.trackEvent("ad_popup_click", "place_id", getPlacementId(), "clicktype", this.filesMode ? "files_click" : "download_click");
        } else {
            EventTracker.trackEvent("ad_popup_click", "place_id", getPlacementId());
        }
        StatisticsManager instance = StatisticsManager.getInstance();
        AppDetails details = this.appDetails;
        // The click is reported with the package name, or null when appDetails is missing, and
        // with the stat source after the ad type is appended.
        instance.reportClick("10003", null, details != null ? details.getPackageName() : null, TrackHelper.appendNewAdType(this.statFrom), kotlin.collections.MapsKt.emptyMap());
    }

    public final String getPlacementId() {
        AppDetails details = this.appDetails;
        AdPluginObject adPluginInfo;
        // Null when the app, its plugin info or its placement id is missing, which the next check
        // turns into an empty string.
        String placement_id = (details == null || (adPluginInfo = details.getAdPluginInfo()) == null) ? null : adPluginInfo.getPlacement_id();
        if (placement_id == null) {
            return "";
        }
        // Maps each known placement id to the place_id used in ad_popup events; an unknown id
        // yields an empty string.
        switch (placement_id) {
            case "9Apps_exit_popup_ads":
                return "home_exit_popup_ad";
            case "tools_popup_ad":
                return "tools_popup_ad";
            case "9Apps_add_popup_ad":
                return "9apps_add_popup_ad";
            case "update_popup_ad":
                return "update_popup_ad";
            case "9Apps_detail_popup_ad":
                return "9apps_detail_popup_ad";
            case "9Apps_download_popup_ads":
                return "app_detail_exit_popup_ad";
            case "tools_cleaner_popup_ad":
                return "tools_cleaner_popup_ad";
            default:
                return "";
        }
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, so neither branch runs.
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        if (valueOf != null && valueOf.intValue() == R.id.iv_close) {
            // Dismissing with state loss allowed lets the close button work even after the
            // activity saved its state.
            dismissAllowingStateLoss();
            EventTracker.trackEvent("ad_popup_close", "place_id", getPlacementId());
        } else if (valueOf != null && valueOf.intValue() == R.id.tv_exit) {
            Activity activity = this.activity;
            if (activity != null) {
                // Exit finishes the host activity but does not dismiss the dialog itself here.
                activity.finish();
            }
            EventTracker.trackEvent("ad_popup_exit_click");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches don't close the dialog; only its own buttons, the
        // config action 3 path or an outside dismiss call do.
        setCancelable(false);
        // A dialog built without appDetails, through the no-arg constructor, is dismissed at once.
        if (this.appDetails == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(getLayoutRes(), container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        RequestManager requestManager = Glide.with(this);
        AppDetails details = this.appDetails;
        String icon;
        // A missing app or icon falls back to an empty string; corners are rounded by 4 dp
        // converted to pixels.
        if (details == null || (icon = details.getIcon()) == null) {
            icon = "";
        }
        requestManager.load(icon).transform(new RoundedCorners(DisplayUtil.dpToPx(4.0f))).placeholder(R.drawable.ic_default_app_icon).into((AppCompatImageView) view.findViewById(R.id.ad_icon));
        // The exit button belongs only to the exit placement and is hidden elsewhere.
        if (!isExitPopupPlacement()) {
            TextView textView = view.findViewById(R.id.tv_exit);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        TextView tipsView = view.findViewById(R.id.tv_tips);
        // The title comes from the config and is null when no config is set.
        Intrinsics.checkNotNullExpressionValue(tipsView, "view.tv_tips");
        DialogAdConfig dialogAdConfig = this.adConfig;
        tipsView.setText(dialogAdConfig != null ? dialogAdConfig.getTitle() : null);
        AppDetails details2 = this.appDetails;
        if (details2 != null) {
            NativeApiAd adData = details2.getAdData();
            if (adData != null) {
                // The native ad renders into the NativeAdView only when appDetails carries ad
                // data.
                adData.show(view.getContext(), (NativeAdView) view.findViewById(R.id.native_ad));
            }
        }
        // Listeners are attached last, after the native ad is bound to the same view.
        bindViewListeners(view);
    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams layoutParams) {
        Intrinsics.checkNotNullParameter(layoutParams, "params");
        // Window sizing and placement are left entirely to contentDelegate.
        this.contentDelegate.applyWindowParams(layoutParams);
    }

    /**
     * All arguments are checked for null. trackInfo gets its f-param and package name here, before
     * any show report in show() uses it.
     */
    public AdPopupDialog(Activity activity, AppDetails appDetails, DialogAdConfig dialogAdConfig, String statF, DialogWindowStyle dialogWindowStyle) {
        Intrinsics.checkNotNullParameter(activity, "mActivity");
        Intrinsics.checkNotNullParameter(appDetails, "app");
        Intrinsics.checkNotNullParameter(dialogAdConfig, "adConfig");
        Intrinsics.checkNotNullParameter(statF, "statF");
        Intrinsics.checkNotNullParameter(dialogWindowStyle, "params");
        this.contentDelegate = dialogWindowStyle;
        this.activity = activity;
        this.adConfig = dialogAdConfig;
        this.appDetails = appDetails;
        this.statFrom = statF;
        this.trackInfo.setFParam(TrackHelper.appendNewAdType(statF));
        this.trackInfo.setPackageName(appDetails.getPackageName());
    }

    public AdPopupDialog(Activity activity, AppDetails appDetails, DialogAdConfig dialogAdConfig, String statF, DialogWindowStyle dialogWindowStyle, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 16 of mask marks the window style as defaulted: 16 gives a new BottomDialogStyle,
        // while 0 keeps the passed style.
        this(activity, appDetails, dialogAdConfig, statF, (mask & 16) != 0 ? new BottomDialogStyle() : dialogWindowStyle);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is cleared with the view, so a later view does not see stale entries.
        _$_clearFindViewByIdCache();
    }
}
