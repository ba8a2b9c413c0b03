/*
 * Binds one app to a fixed-width grid cell with its icon, rating, size, tags, badge and download
 * button, and opens the detail screen on tap. init runs from the constructor and sizes the cell,
 * looks up the views and adds the click and download-state listeners. bind swaps in a locally
 * pre-downloaded copy of the app when resolvePreDownloaded finds one, and stores the result in
 * appDetails. loadIcon, onClick and the download listener read that stored appDetails, so they do
 * nothing useful before the first bind. resolvePreDownloaded may also delete a DownloadManager2
 * task or write an icon URL into one.
 */
package app.home.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import trace.TraceLogger;

import app.home.card.GameViewUtils;
import app.image.transform.IconModels;
import app.download.manager.DownloadManager2;
import app.stat2.StatisticsManager;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.ui.dialog.SilentDownloadGuideDialog;
import app.util2.DisplayUtil;
import app.util2.FileUtils2;

import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.bean.SubscriptDecorate;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;
import com.mobile.indiapp.widget.LabelImageView;

import java.util.HashMap;
import java.util.Iterator;
import com.gamefun.apk2v.R;

public class AppItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The app last passed through bind, possibly the pre-downloaded clone; null until then.
     */
    public AppDetails appDetails;
    public ImageView badgeView;
    public DownloadButton downloadButton;
    public String fParam;
    public ImageView iconView;
    public View itemView;
    public LabelImageView labelIcon;
    /**
     * Time of the last accepted click in ms, starting at 0 so the first click always passes.
     */
    public long lastClickTime;
    public Context context;
    /**
     * Adapter position from the last bind, -1 before any bind; it is also stored as a tag on the
     * download button.
     */
    public int position = -1;
    public TextView ratingView;
    public RequestManager requestManager;
    public SubscriptDecorate subscriptDecorate;
    public TextView tagView;
    public TextView titleView;
    public TextView sizeView;

    public AppItemHolder(Context context, View view, RequestManager requestManager) {
        super(view);
        init(context, view, requestManager);
    }

    public final boolean isFastClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - this.lastClickTime;
        // Clicks within 200 ms of the last accepted click are dropped. Only accepted clicks move
        // lastClickTime, so with an accepted click at 1000, a click at 1150 is dropped and one at
        // 1250 is accepted. The elapsed > 0 check keeps a clock that moved backwards from counting as a
        // fast click.
        if (elapsed < 200 && elapsed > 0) {
            return true;
        }
        this.lastClickTime = System.currentTimeMillis();
        return false;
    }

    public final void loadIcon() {
        if (appDetails == null || iconView == null) {
            return;
        }

        // getIcon takes an H5 app's icon from its H5 body, when it has one.
        String iconUrl = appDetails.getIcon();
        
        // The remote URL is used unless this is a home-page silent pre-download with no icon URL;
        // only that case tries the downloaded file.
        if (!isSilentPreDownload(appDetails) || !TextUtils.isEmpty(iconUrl)) {
            requestManager.asDrawable()
                .load(iconUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(context, 6f))).placeholder(R.drawable.ic_default_app_icon))
                .into(iconView);
            return;
        }

        // Try loading from local path if it's silent pre-download
        DownloadTaskInfo task = DownloadManager2.getInstance().findTask(appDetails.getPublishId());
        // A completed task supplies a local path, which is wrapped in IconModels.CategoryFragment
        // for Glide; otherwise the same iconUrl request as above is made, with the same rounded
        // corners and placeholder.
        if (task != null && task.isCompleted()) {
            requestManager.asDrawable()
                .load(new IconModels.CategoryFragment(task.getLocalPath()))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(context, 6f))).placeholder(R.drawable.ic_default_app_icon))
                .into(iconView);
        } else {
            requestManager.asDrawable()
                .load(iconUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(context, 6f))).placeholder(R.drawable.ic_default_app_icon))
                .into(iconView);
        }
    }

    public final boolean isSilentPreDownload(AppDetails appDetails) {
        // Calling equals on the constant means a null show position gives false rather than a
        // NullPointerException.
        return ForceRecommendAppBean.POSITION_HOME.equals(appDetails.getSilentPreDownloadShowPosition());
    }

    @Override
    public void onClick(View view) {
        // Taps within the fast-click window and taps before the first bind do nothing; the fParam
        // sent along is the one computed in the last bind.
        if (isFastClick() || this.itemView == null || appDetails == null) {
            return;
        }
        TraceLogger.getInstance().log("AppDataHolder -> onItemClick -> " + appDetails.getIcon());
        AppDetailActivity.startDetailWithTransition(context, appDetails, (ViewGroup) this.itemView, this.iconView, fParam);
    }

    public final void init(Context context, View view, RequestManager requestManager) {
        // Width is a third of the screen minus 60dp, and height is wrap_content. On a 1080px
        // screen where 60dp is 180px, each cell is (1080 - 180) / 3 = 300px.
        int cellWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(60.0f)) / 3;
        view.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
        this.requestManager = requestManager;
        this.itemView = view;
        this.context = context;

        this.ratingView = this.itemView.findViewById(R.id.rating_view);
        this.downloadButton = this.itemView.findViewById(R.id.download_button);
        // Added once per holder. It reads this.appDetails when the event fires, so it always refers
        // to the app most recently bound.
        this.downloadButton.addStateListener((button, state, details) -> {
            // H5 apps are skipped; for others the task is found by the current publishId, which
            // bind may have replaced with the pre-downloaded task's id.
            if (this.appDetails != null && !this.appDetails.getIsH5()) {
                DownloadTaskInfo task = DownloadManager2.getInstance().findTask(this.appDetails.getPublishId());
                // The event fires only for a home-page forced-recommend task that isCompleted
                // judges not complete when given getForceRecAppFakeState().
                if (ForceRecommendAppBean.isHomePageForceRecAppDownloadTask(task)
                        && !task.isCompleted(task.getForceRecAppFakeState())) {
                    StatisticsManager.getInstance().reportEvent("10003", "103_3_0_0_1", task.getPackageName());
                }
            }
        });
        this.iconView = this.itemView.findViewById(R.id.app_item_icon_view);
        this.badgeView = this.itemView.findViewById(R.id.app_item_badge_view);
        this.labelIcon = this.itemView.findViewById(R.id.label_icon);
        this.titleView = this.itemView.findViewById(R.id.app_item_title_view);
        this.sizeView = this.itemView.findViewById(R.id.size_view);
        this.tagView = this.itemView.findViewById(R.id.tag_view);

        this.itemView.setOnClickListener(this);
        this.subscriptDecorate = new SubscriptDecorate();
    }

    public void bind(AppDetails appDetails, String fParam, TrackInfo trackInfo, int pos) {
        if (appDetails == null) {
            return;
        }

        // Ad view registration uses the caller's object, not the copy resolvePreDownloaded may
        // return below.
        if (appDetails.getAdPluginInfo() != null) {
            appDetails.getAdStaticsHelper().registerView(itemView, appDetails.getAdPluginInfo());
        }

        this.position = pos;
        this.fParam = TrackHelper.appendAdPluginType(fParam, appDetails.getAdPluginInfo());

        // Either the same object or a clone carrying the completed local task's id, URL, icon,
        // version and size.
        AppDetails appData = resolvePreDownloaded(appDetails);

        // The guide dialog needs an Activity, so with any other Context it is skipped.
        if (isSilentPreDownload(appData) && (this.context instanceof Activity)) {
            SilentDownloadGuideDialog.showOnce((Activity) this.context);
        }

        // Stored before the views are filled because loadIcon, onClick and the download listener
        // read this field.
        this.appDetails = appData;

        // The score is halved for display, so a score of 9 shows as 4.5.
        this.ratingView.setText(String.valueOf(this.appDetails.getRateScore() / 2.0f));
        this.titleView.setText(this.appDetails.getTitle());
        // The gz info size wins when present; the pre-downloaded clone has gzInfo cleared, so it
        // falls back to getSize().
        this.sizeView.setText(this.appDetails.getGzInfo() != null ? this.appDetails.getGzInfo().getSize() : this.appDetails.getSize());

        GameViewUtils.bindGameInfo(this.appDetails, this.tagView, this.ratingView, this.sizeView, this.titleView);

        HashMap<String, String> statMap = new HashMap<>();
        statMap.put("batchId", this.appDetails.getBatchId());
        statMap.put("IsFromReplaceSource", String.valueOf(this.appDetails.isFromReplaceSource()));
        statMap.put("userBucket", "" + this.appDetails.getDataBucket());

        if (trackInfo != null) {
            // The TrackInfo passed in is replaced by the result of copyFromDetails for the
            // resolved app and given this cell's fParam; a null one reaches the button as null.
            trackInfo = TrackInfoFactory.copyFromDetails(trackInfo, appData);
            trackInfo.setFParam(this.fParam);
        }

        this.downloadButton.setTrackInfo(trackInfo);
        this.downloadButton.bindApp(this.appDetails, this.fParam, statMap);
        // Reset on every bind so a recycled cell does not keep the home position of an earlier
        // item; it is set again just below only for silent pre-downloads.
        this.downloadButton.setForceRecAppShowPosition("");
        this.downloadButton.setTag(R.id.tag_position, Integer.valueOf(this.position));
        this.downloadButton.setImageView(this.iconView);

        if (isSilentPreDownload(this.appDetails)) {
            this.downloadButton.setForceRecAppShowPosition(ForceRecommendAppBean.POSITION_HOME);
        }

        loadIcon();
        
        // Set both ways so a recycled cell hides a badge left by a previous silent pre-download.
        this.badgeView.setVisibility(isSilentPreDownload(appData) ? View.VISIBLE : View.GONE);

        this.subscriptDecorate.init(this.labelIcon, appData);
        this.subscriptDecorate.setSubscript();
    }

    public void setDownloadListener(DownloadButton.OnButtonStateListener onButtonStateListener) {
        if (this.downloadButton != null) {
            this.downloadButton.addStateListener(onButtonStateListener);
        }
    }

    public final AppDetails resolvePreDownloaded(AppDetails appDetails) {
        // Apps without a package name cannot be matched to a task, so they come back unchanged.
        if (appDetails == null || TextUtils.isEmpty(appDetails.getPackageName())) {
            return appDetails;
        }
        
        DownloadTaskInfo availableTask = null;
        String targetPkg = appDetails.getPackageName();

        // The first task that passes all five checks ends the scan, whether its file exists or
        // not. Package names match case-insensitively, so "com.Foo" matches a task for "com.foo".
        Iterator<DownloadTaskInfo> it = DownloadManager2.getInstance().getDownloadTasks().values().iterator();
        while (it.hasNext()) {
            DownloadTaskInfo task = it.next();
            if (task.getResType() == 0 &&
                targetPkg.equalsIgnoreCase(task.getPackageName()) &&
                task.isCompleted() &&
                task.isForceRecommendApp() &&
                ForceRecommendAppBean.isHomePageForceRecAppDownloadTask(task)) {

                String localPath = task.getLocalPath();
                if (FileUtils2.fileExists(localPath)) {
                    availableTask = task;
                    break;
                } else {
                    // The downloaded file is gone: drop the task and stop looking
                    DownloadManager2.getInstance().deleteTaskById(task.getUniqueId(), true);
                    break;
                }
            }
        }

        // When the file was missing, availableTask stays null and the original app is returned, so
        // the cell shows as an ordinary item.
        if (availableTask != null) {
            // Changes go to the result of deepClone; if that is null, the original app is returned
            // instead.
            AppDetails cloned = appDetails.deepClone();
            if (cloned != null) {
                cloned.setSilentPreDownloadShowPosition(ForceRecommendAppBean.POSITION_HOME);
                cloned.setPublishId(availableTask.getPublicId());
                cloned.setDownloadAddress(availableTask.getDownloadUrl());
                
                // The task's icon URL wins; when the task has none, the app's icon is copied into
                // the task, so the DownloadManager2 record is changed too.
                if (!TextUtils.isEmpty(availableTask.getIconUrl())) {
                    cloned.setIcon(availableTask.getIconUrl());
                } else {
                    availableTask.setIconUrl(cloned.getIcon());
                }
                
                cloned.setVersionCode(String.valueOf(availableTask.getVersionCode()));
                cloned.setVersionName(availableTask.getVersionName());
                cloned.setFileSize(availableTask.getFileSize());
                // gzInfo is cleared so the size shown in bind comes from getSize() rather than
                // from the gz info.
                cloned.setGzInfo(null);
                
                // Reported on each bind that resolves a pre-downloaded copy, so a cell that is
                // bound again reports again.
                StatisticsManager.getInstance().reportEvent("10010", "103_3_0_0_0");
                return cloned;
            }
        }
        return appDetails;
    }
}
