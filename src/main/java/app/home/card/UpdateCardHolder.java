/*
 * Shows a card that counts pending app updates and previews up to five of their icons. bindUpdates
 * takes the current list from UpdateManager, hides the card when the list is empty, and otherwise
 * fills the count text and icons. It then reports one exposure per holder. Tapping the card opens
 * the update screen. Tapping the button first starts a proxy download and reports statistics for
 * every update, then opens the same screen. bindViews must run first, because bindUpdates uses its
 * views and the count template.
 */
package app.home.card;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.update.GpProxyDownloader;
import app.update.ThemeManager;
import app.update.UpdateManager;
import app.image.transform.AppIconModels;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.util2.ListUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 应用更新模块卡片的ViewHolder
 */
public class UpdateCardHolder extends BaseTrackHolder implements View.OnClickListener {

    public View container;
    public View contentView;

    public ImageView iconFirst;
    public ImageView iconSecond;
    public ImageView iconThird;
    public ImageView iconFourth;
    public ImageView iconFifth;
    public Button updateButton;

    public TextView countText;
    /**
     * Format template read once from resources, filled with the update count and rendered as HTML.
     */
    public String countTemplate;

    /**
     * Count from the last non-empty bind; it keeps its earlier value, 0 if never set, when an
     * empty list is bound.
     */
    public int updateCount;

    /**
     * Once set, later binds send no further exposure reports from this holder.
     */
    public boolean exposureReported;

    public Context context;

    public RequestManager requestManager;
    /**
     * Last list bound; compared by identity to skip rebinding the same list instance.
     */
    public List<AppUpdateBean> updates;

    public UpdateCardHolder(Context context, View v, RequestManager requestManager) {
        super(v);

        bindViews(context, requestManager);
    }

    public void bindUpdates() {
        List<AppUpdateBean> updates = UpdateManager.getInstance().getUpdateList();
        // A null list, or the same list object already bound, skips all work, so changes made
        // inside that same list object are not shown.
        if (updates != null && this.updates != updates) {
            this.updates = updates;
            if (updates.isEmpty()) {
                container.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
                updateButton.setOnClickListener(this);

                int size = updates.size();
                updateCount = size;
                // With 7 updates the template gets 7 and the count text is rendered from HTML
                // markup.
                Spanned countFormatted = Html.fromHtml(String.format(countTemplate, size));
                countText.setText(countFormatted);

                // With 3 updates, icons 1 to 3 load and icons 4 and 5 become INVISIBLE, so they
                // keep their place in the layout. With 7 updates only the first five icons are
                // shown.
                for (int i = 0; i < 5; i++) {
                    ImageView icon = iconAt(i);
                    if (i < size) {
                        AppUpdateBean updateBean = updates.get(i);
                        loadIcon(icon, updateBean.getPackageName());
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Runs for empty lists too, reporting the current updateCount.
            if (!exposureReported) {
                reportExposure(updateCount);
                exposureReported = true;
            }
        }
    }

    public final void bindViews(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.context = context;
        // The button background and text color come from theme attributes through ThemeManager,
        // not from fixed resources.
        countTemplate = this.context.getResources().getString(R.string.tools_home_update_count_text);

        container = itemView.findViewById(R.id.cv_tools_container);
        contentView = itemView.findViewById(R.id.ll_container);
        iconFirst = itemView.findViewById(R.id.iv_icon_1);
        iconSecond = itemView.findViewById(R.id.iv_icon_2);
        iconThird = itemView.findViewById(R.id.iv_icon_3);
        iconFourth = itemView.findViewById(R.id.iv_icon_4);
        iconFifth = itemView.findViewById(R.id.iv_icon_5);
        updateButton = itemView.findViewById(R.id.btn_update);
        updateButton.setBackground(ThemeManager.with(this.context).getDrawable(R.attr.update_button_bg));
        updateButton.setTextColor(ThemeManager.with(this.context).getColor(R.attr.update_button_text_color));

        countText = itemView.findViewById(R.id.tv_count);
    }

    /**
     * Builds the stats key "14_7_2_<count>_0", for example "14_7_2_3_0" for three updates. The
     * holder's track info extras are attached when present, otherwise null.
     */
    public final void reportExposure(int count) {
        String statsKey = "14_{type}_2_{listSize}_0"
                .replace("{type}", "7")
                .replace("{listSize}", String.valueOf(count));
        LinkedHashMap extra = null;
        if (getHolderTrackInfo() != null) {
            extra = getHolderTrackInfo().getExtra();
        }
        StatisticsManager.getInstance().reportExposure("10010", statsKey, extra);
    }

    /**
     * Maps 0 to 4 onto the five icon views; any other index falls back to the first icon.
     */
    public final ImageView iconAt(int index) {
        ImageView icon = iconFirst;
        switch (index) {
            case 0:
                icon = iconFirst;
                break;
            case 1:
                icon = iconSecond;
                break;
            case 2:
                icon = iconThird;
                break;
            case 3:
                icon = iconFourth;
                break;
            case 4:
                icon = iconFifth;
                break;
        }
        return icon;
    }

    @Override
    public void onClick(View v) {
        // A tap on the card itself only reports the entry click and opens the update screen.
        if (v == itemView) {
            reportEntryClick();

            AppUpdateActivity.start(context);
        } else if (v == updateButton) {
            // Each non-null update is converted to AppDetails, reported, and queued as a proxy
            // download, with flag 1 for incremental updates and 0 otherwise. The update screen
            // opens afterwards even when the list is empty.
            if (ListUtils.isListNotEmpty(updates)) {
                for (AppUpdateBean update : updates) {
                    if (update == null) {
                        continue;
                    }
                    AppDetails appDetails = AppUpdateBean.getAppDetailsByUpdateBean(context, update);
                    String statsKey = reportUpdateItem(appDetails);

                    GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, update.isIncrementUpdate() ? 1 : 0,"updateViewHolder", statsKey, "10015");
                }
            }
            AppUpdateActivity.start(context);
        }
    }

    /**
     * Loads the icon as a bitmap through Glide, using a model built from the package name, with
     * the default icon as placeholder.
     */
    public final void loadIcon(ImageView icon, String packageName) {
        if (icon != null || !TextUtils.isEmpty(packageName)) {
            AppIconModels.PackageIconModel model = new AppIconModels.PackageIconModel(packageName);
            requestManager.asBitmap().load(model)
                    .apply(RequestOptions.placeholderOf(R.drawable.default_icon))
                    .into(icon);
        }
    }

    /**
     * Reports the card click under the key "14_7_3_8_0".
     */
    public final void reportEntryClick() {
        String statsKey = "14_{type}_3_8_0"
                .replace("{type}", "7");
        StatisticsManager.getInstance().reportClick("10001", statsKey);
    }

    /**
     * Reports the package click and the download statistics under the key "14_5_3_9_0". It returns
     * that key so the download started in onClick carries the same one.
     */
    public final String reportUpdateItem(AppDetails appDetails) {
        String statsKey = "14_{type}_3_9_0"
                .replace("{type}", "5");

        StatisticsManager.getInstance().reportPackageClick("10015", statsKey, appDetails.getPackageName());

        DownloadStatReporter.reportAppDetailsDownload("10015", statsKey, appDetails);

        return statsKey;
    }
}
