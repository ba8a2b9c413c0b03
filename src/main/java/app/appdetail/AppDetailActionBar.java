/*
 * Action bar card for the app detail page. onViewCreated moves the bar below the status bar, binds
 * four icon buttons and sends all their clicks to one onClick switch. As the page scrolls,
 * onOffsetChanged takes a 0–1 fraction, fades in the background and darkens the icons; for style
 * type 2 it uses the overlay color and leaves the icon tint alone. shareApp needs setAppDetails to
 * have been called first. The useSolidBackground and forceOpaque flags change how the bar is
 * drawn, and forceOpaque is read only while the views are being bound.
 */
package app.appdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.detail.helper.StatusBarUtil;
import app.download.manager.DownloadManager2;
import app.share.ShareHelper;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.ColorUtils;
import app.util2.AppInstallHelper;
import app.util2.DrawableFactory;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

public class AppDetailActionBar extends BaseCardView implements View.OnClickListener {
    public ImageView backButton;
    public ImageView shareButton;
    public ImageView downloadButton;
    public ImageView searchButton;
    public AppDetails appDetails;

    /**
     * When true, updateBackground ignores the fraction and paints an opaque color: the overlay
     * color for style type 2, white otherwise.
     */
    public boolean useSolidBackground;

    /**
     * Read only inside bindViews, so it must be set before onViewCreated runs to tint the icons on
     * creation; setting it later changes nothing until views are bound again.
     */
    public boolean forceOpaque = false;
    /**
     * Starts at 0, so a first onOffsetChanged(0) counts as a repeat and neither the background nor
     * the tint is touched.
     */
    public float lastFraction;

    public AppDetailActionBar(Context context) {
        super(context);
    }

    public void setForceOpaque(boolean force) {
        forceOpaque = force;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_app_detail_actionbar;
    }

    @Override
    public void onViewCreated(View root, Bundle data) {
        // Assumes the root's layout params are MarginLayoutParams. The top margin equal to the
        // status bar height keeps the bar from drawing under the status bar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        params.topMargin = StatusBarUtil.getStatusBarHeight(context);
        bindViews(root);

        // The download, back and search icons are replaced with drawables built by DrawableFactory
        // from the resource and the given arrays; the share button keeps the icon from its layout.
        downloadButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.ic_actionbar_download, new int[]{2}, new int[]{0xffe6e6e6}));

        backButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.ic_actionbar_back, new int[]{2}, new int[]{0xffcccccc}));

        searchButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.ic_actionbar_search, new int[]{2}, new int[]{0xffe6e6e6}));

    }

    public final void bindViews(View root) {
        backButton = root.findViewById(R.id.btn_back);
        TextView title = root.findViewById(R.id.title);
        shareButton = root.findViewById(R.id.app_detail_share_btn);
        downloadButton = root.findViewById(R.id.download);
        searchButton = root.findViewById(R.id.search);

        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // A full fraction gives the darkest tint, the same as a fully scrolled page.
        if (forceOpaque) {
            updateIconTint(1.0f);
        }
    }

    public void setAppDetails(AppDetails appDetails) {
        this.appDetails = appDetails;
    }

    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }

    public void hideShareButton() {
        shareButton.setVisibility(View.INVISIBLE);
    }

    public final void shareApp() {
        // Without details or a package name there is nothing to share, and no tracking event is
        // sent.
        if (appDetails == null || TextUtils.isEmpty(appDetails.getPackageName())) {
            return;
        }

        // Three ways to share: an installed package is shared from the device; otherwise a
        // completed download's APK file is shared by path; failing both, the app is shared by its
        // publish id.
        if (AppInstallHelper.isPackageInstalled(context, appDetails.getPackageName())) {
            ShareHelper.shareInstalledPackage(context,
                    appDetails, "2", appDetails.getPackageName(), "1", "9appsShare_app_detail", "APP");
        } else {
            DownloadTaskInfo task = DownloadManager2.getInstance().findTask(appDetails.getPublishId());
            String localPath = null;
            // Only a completed task's path is used, so a partial download falls through to sharing
            // by id.
            if (task != null && task.isCompleted()) {
                localPath = task.getLocalPath();
            }

            if (!TextUtils.isEmpty(localPath)) {
                ShareHelper.shareApkFile(context, appDetails, "2", localPath, "1", "9appsShare_app_detail", "APP");
            } else {
                ShareHelper.shareAppById(context, appDetails, "2", appDetails.getPublishId(), "1", "9appsShare_app_detail",  "APP");
            }
        }
        // The placeholders are filled in, so the key becomes "012_0_0_2_1".
        String trackKey = "012_0_0_{from}_{fromtype}".replace("{from}", "2").replace("{fromtype}", "1");
        StatisticsManager.getInstance().trackEvent("10001", trackKey, appDetails.getPackageName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Relies on this card sitting in a parent fragment that is attached to an
                // activity.
                getParentFragment().getActivity().onBackPressed();
                break;

            case R.id.app_detail_share_btn:
                shareApp();
                break;

            case R.id.download:
                DownloadManagerActivity.start(context);
                break;

            case R.id.search:
                SearchActivity.start(context);
                StatisticsManager.getInstance().trackEvent("10001", "8_8_0_0_0");
                break;
        }
    }

    /**
     * Called with the scroll fraction, from 0 (expanded) to 1 (collapsed). Example: 0.4 is stored,
     * sets background alpha 102, and sets a tint alpha factor of 0.2 unless the style type is 2.
     */
    public void onOffsetChanged(float fraction) {
        Log.d("AppBar", "fraction " + fraction);

        // Exact float comparison: only an identical repeat is skipped.
        if (fraction == lastFraction) {
            return;
        }

        lastFraction = fraction;

        updateBackground(fraction);
        // Style type 2 keeps its icons untinted at every offset; only the background fades.
        if (appDetails != null && appDetails.getStyleType() == 2) {
            return;
        }
        updateIconTint(fraction);
    }

    public void updateBackground(float fraction) {
        if (useSolidBackground) {
            if (appDetails != null && appDetails.getStyleType() == 2) {
                getView().setBackgroundColor(context.getResources().getColor(R.color.detail_overlay_action_bar_bg));
            } else {
                getView().setBackgroundColor(Color.WHITE);
            }
            return;
        }

        Drawable drawable;
        if (appDetails != null && appDetails.getStyleType() == 2) {
            drawable = ContextCompat.getDrawable(context, R.color.detail_overlay_action_bar_bg);
        } else {
            drawable = ContextCompat.getDrawable(context,R.drawable.app_detail_actionbar_bg);
        }
        // Scales the fraction to 0–255. For example, 0.5 gives 127 after the int cast truncates.
        drawable.setAlpha((int) (fraction * 0xff));
        getView().setBackground(drawable);
    }

    public void updateIconTint(float fraction) {
        // The black tint gets an alpha factor of half the fraction, so 1.0 passes 0.5 and 0 passes
        // 0, which leaves the icons uncolored.
        int color = ColorUtils.withAlpha(fraction * 0.5f, Color.BLACK);

        // SRC_ATOP draws the tint only over the icon's opaque pixels, so the icon keeps its shape.
        backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        downloadButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        shareButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
