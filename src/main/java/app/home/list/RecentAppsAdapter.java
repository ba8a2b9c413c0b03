/*
 * Shows recently obtained apps as icons with a title and a mark that stays visible until the app
 * is both installed and activated. Binding picks the icon source from the record's publish id, and
 * the title from the record or, failing that, from the installed label. A tap first reports a
 * statistics event. It then either opens the installed app, marking it activated and telling the
 * OnAppClickListener the first time, or hands the publish id of an app that is not installed to
 * deleteDownloadedFile.
 */
package app.home.list;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.image.transform.AppIconModels.AppIconModel;
import app.stat2.StatisticsManager;
import app.storage.prefs.PackageUtils;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;
import app.util2.DisplayUtil;
import app.util2.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.ScreenFolderRecentApp;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashMap;
import java.util.List;

public class RecentAppsAdapter extends RecyclerView.Adapter<RecentAppsAdapter.RecentAppHolder> {

    /**
     * Held by reference from setApps; each position indexes straight into it.
     */
    public List<ScreenFolderRecentApp> apps;
	public LayoutInflater inflater;

	public RequestManager requestManager;
	public Context context;
    public OnAppClickListener listener;

    /**
     * Corner radius for remote icons, computed once from 4 dp by DisplayUtil.dp2px.
     */
    public int cornerRadius;
    public RecentAppsAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        this.inflater = LayoutInflater.from(context);
        this.cornerRadius = DisplayUtil.dp2px(this.context, 4.0F);
    }

    /**
     * Null is ignored and the old list stays; any other list replaces it and refreshes all rows.
     */
    public void setApps(List<ScreenFolderRecentApp> apps) {
        if(null != apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }
    }

    @Override
	public int getItemCount() {
		return apps == null? 0 : apps.size();
	}

    @Override
    public RecentAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_recent_apps, parent, false);
        RecentAppHolder holder = new RecentAppHolder(convertView);
        return holder;
    }

    /**
     * Must be set before the user taps an installed app that is not yet activated, because the
     * click handler calls it without a null check.
     */
    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }


    /**
     * Reads apps.get(position), so apps must already be set; a null entry leaves the recycled row
     * as it was.
     */
    public final void bindApp(final RecentAppHolder holder, int position) {
        final ScreenFolderRecentApp app = apps.get(position);
        if (app == null)
            return;

        final String packageName = app.getPackageName();
        final String publishId = app.getPublishId();
        // Without a publish id, the icon comes from the installed package through an AppIconModel.
        // With one, the remote icon URL is loaded with center crop and rounded corners.
        if (TextUtils.isEmpty(publishId)) {
            Glide.with(context).asBitmap()
                    .load(new AppIconModel(packageName))
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_app_default))
                    .into(holder.icon);
        } else {
            requestManager.asDrawable()
                    .load(app.getIconUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_app_default).centerCrop().transform(new RoundedCorners(this.cornerRadius)))
                    .into(holder.icon);
        }

        if (TextUtils.isEmpty(app.getTitle())) {
            String label = PackageUtils.getAppLabel(context, packageName);
            holder.titleText.setText(label);
        } else {
            holder.titleText.setText(app.getTitle());
        }

        // The mark is hidden only when the app is both installed and already activated; if either
        // is false, it shows.
        boolean installed = AppInstallHelper.isPackageInstalled(context, packageName);
        if(installed && app.isActivated()) {
            holder.installIcon.setVisibility(View.GONE);
        } else {
            holder.installIcon.setVisibility(View.VISIBLE);
        }

        // The installed check is repeated at tap time, so the tap acts on the package state at
        // that moment rather than at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportUsage(app);
                if(AppInstallHelper.isPackageInstalled(context, packageName)) {
                    launchApp(app);
                    // Activation is set only once, on the first launch from this list, and only
                    // then is the listener told.
                    if (!app.isActivated()) {
                        app.setActivated(true);
                        listener.onAppSelected(app);
                    }
                } else {
                    deleteDownloadedFile(publishId);
                }
            }
        });
    }

    public static class RecentAppHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ImageView installIcon;
        public TextView titleText;

        public RecentAppHolder(View convertView) {
            super(convertView);
            this.icon = convertView.findViewById(R.id.icon);
            this.installIcon = convertView.findViewById(R.id.hot_mark);
            this.titleText = convertView.findViewById(R.id.title);
        }

    }

    @Override
    public void onBindViewHolder(RecentAppHolder holder, int position) {
        bindApp(holder, position);
    }


    /**
     * The event id depends on source. Source 1 adds the formatted download time as an extra and
     * ends in 1 for business apps or 2 otherwise, so a business app gives 160_4_3_0_1. Source 2
     * builds on the 160_4_3_1 prefix the same way, without extras. Source 3 sends one fixed event,
     * and any other source reports nothing.
     */
    public final void reportUsage(ScreenFolderRecentApp app) {
        if (app.getSource() == 1) {
            long downloadedTime = app.getDownloadedTime();
            HashMap<String, String> map = new HashMap<>();
            map.put("downloadedTime", DateFormat.format("yyyy-MM-dd kk:mm:ss", downloadedTime).toString());
            if (app.isBusiness()) {
                StatisticsManager.getInstance().reportEventWithExtras("10001", "160_4_3_0_{type}".replace("{type}", "1"), null, map);
            } else {
                StatisticsManager.getInstance().reportEventWithExtras("10001", "160_4_3_0_{type}".replace("{type}", "2"), null, map);
            }
        } else if (app.getSource() == 2) {
            if (app.isBusiness()) {
                StatisticsManager.getInstance().reportEvent("10001", "160_4_3_1_{type}".replace("{type}", "1"));
            } else {
                StatisticsManager.getInstance().reportEvent("10001", "160_4_3_1_{type}".replace("{type}", "2"));
            }
        } else if (app.getSource() == 3) {
            StatisticsManager.getInstance().reportEvent("10001", "160_4_3_2_0");
        }
    }

    /**
     * Returns without doing anything when the context is null, no task matches publishId, or the
     * task has no local path. Otherwise a true result from enqueueTask shows the deleted-file
     * toast, and a false result starts installing the downloaded file.
     */
    public void deleteDownloadedFile(String publishId) {
        DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(publishId);
        if (context == null || downloadTaskInfo == null) {
            return;
        }
        if(TextUtils.isEmpty(downloadTaskInfo.getLocalPath())) return;

        if (DownloadTaskHelper.enqueueTask(downloadTaskInfo)) {
            ToastUtils.showToastResAsync(R.string.file_deleteed_tips);
        }else {
            AppInstallHelper.installDownloadedTask(context, downloadTaskInfo);
            HashMap<String, String> eventMap = new HashMap();
            eventMap.put("packageName", downloadTaskInfo.getPackageName());
        }
    }


    /**
     * Opens the app by its package name; a null app is ignored.
     */
    public final void launchApp(ScreenFolderRecentApp app) {
        if(null == app) {
            return;
        }
        String packageName = app.getPackageName();
        AppUtils.openApp(context, packageName);
    }

    public interface OnAppClickListener {
        public void onAppSelected(ScreenFolderRecentApp app);
    }
}
