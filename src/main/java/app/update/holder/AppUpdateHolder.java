/*
 * Fills one row of the update list from an AppUpdateBean and the installed PackageInfo for its
 * package, and handles taps on the row's update button. bind reads the installed label and
 * version, picks which sizes to show, styles the button from the current theme and loads the icon
 * through Glide. The bound bean is kept in a field so that onClick can name the package when it
 * clears the package's ignored flag, posts an event and records a statistics event.
 */
package app.update.holder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.image.transform.AppIconModels;
import app.update.PackageManagerHelper;
import app.update.ThemeManager;
import app.update.data.IgnoredAppManager;
import app.update.tasks.AppUpdateDownloader;
import app.update.tasks.TypedPair;
import app.stat2.StatisticsManager;
import app.util2.AppChannelUtils;
import app.util2.DisplayUtil;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.widget.ExpandableTextView;

public class AppUpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView iconView;
    public TextView nameView;
    public TextView incrementSizeView;
    public ImageView incrementIconView;
    public TextView sizeView;
    public RelativeLayout infoLayout;
    public TextView updateButton;
    public ExpandableTextView descriptionView;

    public TextView versionView;

    /**
     * Assigned at the top of bind, before either early return, and read by onClick to get the
     * package name.
     */
    public AppUpdateBean bean;
    public Context context;

    public AppUpdateHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.app_update_item_round);
        nameView = itemView.findViewById(R.id.app_update_item_name);
        incrementSizeView = itemView.findViewById(R.id.incrementSize);
        incrementIconView = itemView.findViewById(R.id.incrementSize_icon);
        sizeView = itemView.findViewById(R.id.app_update_item_size);
        infoLayout = itemView.findViewById(R.id.app_update_item_info_layout);
        updateButton = itemView.findViewById(R.id.update_btn);
        TextView changelog = itemView.findViewById(R.id.app_update_item_desc_operator);
        ImageButton expandButton = itemView.findViewById(R.id.app_update_item_desc_state);
        descriptionView = itemView.findViewById(R.id.app_update_item_desc);
        versionView = itemView.findViewById(R.id.app_update_item_version);
        this.context = itemView.getContext();
    }

    /**
     * Returns without touching any view when the bean is null or its package has no installed
     * PackageInfo, so a recycled row keeps whatever the previous bind put there.
     */
    public void bind(AppUpdateBean bean, int position) {
        this.bean = bean;
        if (null == bean) {
            return;
        }
        String packageName = bean.getPackageName();
        PackageInfo packageInfo = PackageManagerHelper.getInstance().getPackageInfo(packageName);
        if (null == packageInfo) {
            return;
        }
        AppUpdateBean.getAppDetailsByUpdateBean(context, bean);

        String size;
        // Incremental updates where isGpUser is false show the increment size as the main size and
        // the full download size beside the increment icon; otherwise both increment views are
        // hidden. For example, a 3 MB increment on a 20 MB full package shows 3 MB in sizeView and
        // 20 MB in incrementSizeView.
        if (bean.isIncrementUpdate() && !AppChannelUtils.isGpUser(context)) {
            incrementSizeView.setVisibility(View.VISIBLE);
            incrementIconView.setVisibility(View.VISIBLE);
            String realSize = Formatter.formatFileSize(context, bean.getGzipOrFullSize());
            incrementSizeView.setText(realSize);

            size = formatSize(bean, String.valueOf(bean.getIncrementSize()));
        } else {
            incrementSizeView.setVisibility(View.GONE);
            incrementIconView.setVisibility(View.GONE);
            size = formatSize(bean, String.valueOf(bean.getGzipOrFullSize()));
        }
        updateButton.setTag(packageName);
        updateButton.setOnClickListener(this);

        // Background and text colour are resolved from theme attributes on each bind, so a theme
        // change shows up when rows rebind.
        Drawable drawable = ThemeManager.getInstance(context).getDrawable(R.attr.download_button_bg);
        updateButton.setBackground(drawable);
        int enableTextColorId = ThemeManager.getInstance(context).getColor(R.attr.download_button_text_color);
        updateButton.setTextColor(enableTextColorId);

        // A finished download overrides the size chosen above: the full size is shown beside the
        // increment icon and the main size becomes the literal 0MB.
        DownloadTaskInfo taskInfo = AppUpdateDownloader.findDownloadTask(bean);
        if (taskInfo != null && taskInfo.isCompleted()) {
            String realSize = Formatter.formatFileSize(context, bean.getGzipOrFullSize());
            incrementSizeView.setText(realSize);
            incrementSizeView.setVisibility(View.VISIBLE);
            incrementIconView.setVisibility(View.VISIBLE);
            size = "0MB";
        }

        sizeView.setText(size);

        descriptionView.setText(bean.getUpdateDescription());
        // With no description, the description view is hidden and the bottom margin of the update
        // button's parent is set to 15dp; this branch is the only place that margin is written.
        if (TextUtils.isEmpty(bean.getUpdateDescription())) {
            descriptionView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) updateButton.getParent()).getLayoutParams();
            lp.bottomMargin = DisplayUtil.dp2px(context, 15.0F);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
        }
        infoLayout.setVisibility(View.VISIBLE);
        nameView.setText(packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
        Glide.with(context).asBitmap()
                .load(new AppIconModels.AppIconModel(packageName))
                .apply(RequestOptions.placeholderOf(R.drawable.default_app_icon))
                .into(iconView);

        // Shows the installed and new versions side by side, e.g. installed 1.2 and update 1.3
        // give V1.2 → V1.3.
        String version = "V" + packageInfo.versionName + " → V" + bean.getVersionName();
        versionView.setText(version);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the update button takes the package off the ignored list, posts a TypedPair
        // tagged 2 with the package name on the default EventBus, then records a statistics event.
        if (id == R.id.update_btn) {
            IgnoredAppManager.getInstance().unignorePackage(bean.getPackageName());
            org.greenrobot.eventbus.EventBus.getDefault().post(new TypedPair(2, bean.getPackageName()));
            StatisticsManager.getInstance().trackEvent("10001", "14_9_2_0_0", bean.getPackageName(), null);
        }
    }

    /**
     * Parses the decimal byte count back into a long and formats it with Android's Formatter;
     * callers pass String.valueOf of a long, so parsing succeeds for them.
     */
    public String formatSize(@SuppressWarnings("unused") AppUpdateBean bean, @SuppressWarnings("unused") String strSize) {
        long byteValue = Long.parseLong(strSize);
        return Formatter.formatFileSize(context, byteValue);
    }
}
