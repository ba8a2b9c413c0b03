/*
 * Backs the downloads screen's RecyclerView: the download manager's non-silent tasks are split
 * into an in-progress list and a completed list, each shown under its own header row, and a single
 * empty-page row is shown when both lists are empty. reloadTasks fills the two lists and sorts the
 * in-progress one by time. The first time completed tasks exist, it also fetches one ad, which is
 * passed to AdListUtils together with the completed list. getItemCount, getItemViewType and
 * getTaskAt all derive positions from the two list sizes, so a change to one of them must be
 * matched in the others. Bound holders are kept in maps keyed by task id, which lets
 * onTaskStateChanged and the data-pack listener update visible rows without a full reload. All
 * button, popup and dialog clicks pass through onClick and handleItemClick, which pause, resume,
 * install, open, unzip, share or delete tasks, or hand an ad row's click to the ad helper.
 */
package app.home.list;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.AppPrefKeys;
import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.update.CounterUtils;
import app.update.DataPackManager;
import app.update.DownloadController;
import app.update.PackageManagerHelper;
import app.update.ThemeManager;
import link.router.UrlRouter;
import share.param.ShareHelper;
import app.stat2.StatisticsManager;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.track.base.BaseTrackAdapter;
import app.util2.AppInstallHelper;
import app.util2.DisplayUtil;
import app.util2.DrawableHelper;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import app.util2.ToastUtils;
import app.util2.UriUtils;
import app.dialog2.ConfirmDialog;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.gamefun.apk2v.R;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.FeedbackManager;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackFrameLayout;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the Comparator used to sort in-progress tasks and as the click listener for every row
 * button and popup button; onClick dispatches on the clicked view's id.
 */
public class DownloadListAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> implements Comparator<DownloadTaskInfo>, View.OnClickListener {
    public Context context;
    public com.bumptech.glide.RequestManager requestManager;
    public LayoutInflater inflater;
    /**
     * In-progress tasks, shown at positions 1 to size, right after the downloading header;
     * reloadTasks clears and refills this list.
     */
    public List<DownloadTaskInfo> downloadingTasks = new ArrayList();
    /**
     * Completed tasks, which may include the ad task; shown after the downloaded header and
     * refilled by each reloadTasks.
     */
    public List<DownloadTaskInfo> completedTasks = new ArrayList();
    /**
     * Download tasks built from the fetched ad. loadAds adds at most one per call, removeAdItem
     * takes the first one out, and a confirmed delete of the ad's package clears the list.
     */
    public List<DownloadTaskInfo> adItems = new ArrayList();
    public PopupWindow popupWindow;
    public View shareButton;
    public View openButton;
    public View deleteButton;
    public View feedbackButton;
    /**
     * Task the popup was last opened for. The delete, feedback, open and share buttons act on it
     * after the popup has closed.
     */
    public DownloadTaskInfo selectedTask;
    /**
     * Cleared by the first reloadTasks that finds completed tasks, so loadAds runs at most once
     * per adapter.
     */
    public boolean firstLoad = true;
    /**
     * Maps each task unique id to the holder that last bound it. A rebind replaces the entry and
     * nothing here removes it, so a holder found here may since have been recycled for another
     * row.
     */
    public HashMap<String, DownloadingTaskHolder> downloadingHolders = new HashMap<>();
    public HashMap<String, CompletedTaskHolder> completedHolders = new HashMap<>();
    /**
     * The ad currently shown, or null. It is reset when it matches a running download, when it
     * becomes a real download and when its row is deleted.
     */
    public AppDetails adDetails;

    public DownloadListAdapter(Context context, com.bumptech.glide.RequestManager requestManager, TrackInfo trackInfo) {
        super(trackInfo);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        // The popup is built before the first reload so that its views exist before any row can
        // open it.
        initPopup();
        reloadTasks();
        // downloadListener is set by its field initializer, which runs before this constructor
        // body, so it is non-null here; it stays registered until unregisterListener is called.
        DataPackManager.getInstance().addListener(this.downloadListener);
    }

    /**
     * Row for an unfinished task: icon, name, progress bar, downloaded and total size, speed or
     * status text, plus an action button and a cancel button that are both tagged with the task id
     * when bound.
     */
    public static class DownloadingTaskHolder extends RecyclerView.ViewHolder {
        public Button actionButton;
        public ImageButton cancelButton;
        public TextView nameView;
        public TextView percentView;
        public ProgressBar progressBar;
        public TextView sizeView;
        public TextView statusView;
        public DownloadTaskInfo task;
        public ImageView iconView;
        public TextView badgeView;

        public DownloadingTaskHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.app_item_icon_view);
            this.badgeView = view.findViewById(R.id.badge_view);
            RelativeLayout relativeLayout = view.findViewById(R.id.relative_layout);
            this.nameView = view.findViewById(R.id.app_item_title_view);
            this.statusView = view.findViewById(R.id.status_view);
            this.progressBar = view.findViewById(R.id.progress_bar);
            this.percentView = view.findViewById(R.id.percent_view);
            this.sizeView = view.findViewById(R.id.download_list_size_view);
            this.actionButton = view.findViewById(R.id.action_button);
            this.cancelButton = view.findViewById(R.id.download_list_cancel_button);
        }

        public void setTask(DownloadTaskInfo downloadTaskInfo) {
            this.task = downloadTaskInfo;
        }

        public DownloadTaskInfo getTask() {
            return this.task;
        }
    }

    /**
     * Row for a completed or ad task. adContainer carries ad tracking only while the bound task is
     * an ad, and newBadgeView marks an unzipped data package.
     */
    public static class CompletedTaskHolder extends RecyclerView.ViewHolder {
        public Button actionButton;
        public TextView nameView;
        public ImageView moreButton;
        public TextView badgeView;
        public TextView newBadgeView;
        public TextView sizeView;
        public TrackFrameLayout adContainer;
        public DownloadTaskInfo task;
        public ImageView iconView;

        public CompletedTaskHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.app_item_icon_view);
            this.badgeView = view.findViewById(R.id.badge_view);
            this.nameView = view.findViewById(R.id.app_item_title_view);
            this.sizeView = view.findViewById(R.id.status_view);
            this.actionButton = view.findViewById(R.id.action_button);
            this.moreButton = view.findViewById(R.id.more_button);
            this.newBadgeView = view.findViewById(R.id.new_badge_view);
            this.adContainer = view.findViewById(R.id.ad_container);
        }

        public void setTask(DownloadTaskInfo downloadTaskInfo) {
            this.task = downloadTaskInfo;
        }

        public DownloadTaskInfo getTask() {
            return this.task;
        }
    }

    /**
     * Header row; the same layout serves both the downloading header (type 3) and the downloaded
     * header (type 4).
     */
    public static class SectionHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public SectionHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.download_list_title_view);
            this.iconView = view.findViewById(R.id.download_list_icon_view);
        }
    }

    /**
     * Empty-page row, shown on its own when there are no tasks; onBindViewHolder wires its button
     * to onClick.
     */
    public static class ActionHolder extends RecyclerView.ViewHolder {
        public Button actionButton;

        public ActionHolder(View view) {
            super(view);
            this.actionButton = view.findViewById(R.id.download_list_action_button);
            ImageView imageView = view.findViewById(R.id.download_list_image_view);
            DrawableHelper.setImageWithFallback(imageView, R.drawable.ic_download_item_default, 0);
        }
    }

    /**
     * Builds the one popup menu that every completed row reuses. Its four buttons are looked up
     * once here, and all of them click through onClick.
     */
    public final void initPopup() {
        View popupView = LayoutInflater.from(this.context).inflate(R.layout.item_download_list_5, null);
        // The last argument makes the popup focusable.
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), (Bitmap) null));
        // The content view must be focusable in touch mode for the key listener below to receive
        // the MENU key.
        this.popupWindow.getContentView().setFocusableInTouchMode(true);
        this.popupWindow.getContentView().setFocusable(true);
        this.popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A single MENU key press (ACTION_DOWN, no repeat) closes the popup. Repeats
                // and key-ups pass through.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    DownloadListAdapter.this.hidePopup();
                    return true;
                }
                return false;
            }
        });
        this.shareButton = popupView.findViewById(R.id.share_button);
        this.openButton = popupView.findViewById(R.id.open_button);
        this.deleteButton = popupView.findViewById(R.id.delete_button);
        this.feedbackButton = popupView.findViewById(R.id.feedback_button);
        this.shareButton.setOnClickListener(this);
        this.openButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.feedbackButton.setOnClickListener(this);
    }

    /**
     * Removes the listener the constructor registered; the owner of the adapter calls this when
     * the list is torn down.
     */
    public void unregisterListener() {
        DataPackManager.getInstance().removeListener(this.downloadListener);
    }

    /**
     * Both lists are rebuilt, so every position may shift; this is why a full notifyDataSetChanged
     * is used instead of per-item notifications.
     */
    public void refresh() {
        reloadTasks();
        notifyDataSetChanged();
    }

    public final void loadAds() {
        // Asks for ads for the download-page slot, passing the remote-config value for the same
        // key (default 0) and an empty list.
        List<AppDetails> adList = AdLoader.fetchAds("download_page_ads", "", AdRemoteConfigManager.INSTANCE.getConfigValue("download_page_ads", 0), new ArrayList());
        if (ListUtils.isListNotEmpty(adList)) {
            this.adDetails = adList.get(0);
            AppDetails appDetails = this.adDetails;
            if (appDetails != null) {
                // If a running download has the same package as the ad, the ad is dropped and
                // nothing is added; reloadTasks fills and sorts downloadingTasks before calling
                // this, so the check sees current downloads.
                Iterator<DownloadTaskInfo> it = this.downloadingTasks.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    DownloadTaskInfo task = it.next();
                    if (TextUtils.equals(task.getPackageName(), this.adDetails.getPackageName())) {
                        this.adDetails = null;
                        return;
                    }
                }
                // Wraps the ad as a download task so it can sit in the completed list like an
                // ordinary row.
                this.adItems.add(DownloadTaskHelper.buildTask(0, this.adDetails, 2));
            }
        }
    }

    // Maps an adapter position to its task, skipping the section headers.
    public final DownloadTaskInfo getTaskAt(int pos) {
        // Example with 2 in-progress and 3 completed tasks: positions 1–2 map to downloading
        // indices 0–1, and position 4 maps to completed index 4 - 2 - 2 = 0. With no in-progress
        // tasks delta is 1, so position 1 maps to completed index 0. Header positions must not be
        // passed in, because they map to index -1.
        int downloadingSize = this.downloadingTasks.size();
        int completeSize = this.completedTasks.size();
        if (pos > downloadingSize) {
            int delta = this.downloadingTasks.size() > 0 ? 2 : 1;
            int completedPos = pos - downloadingSize;
            return this.completedTasks.get(completedPos - delta);
        }
        return this.downloadingTasks.get(pos - 1);
    }

    public final void reloadTasks() {
        // Each reload reads a fresh snapshot of the manager's non-silent tasks and rebuilds both
        // lists from scratch, splitting them on isCompleted.
        androidx.collection.SimpleArrayMap tasks = DownloadManager2.getInstance().getNonSilentTasks();
        this.downloadingTasks.clear();
        this.completedTasks.clear();
        int tasksCount = tasks.size();
        for (int i = 0; i < tasksCount; i++) {
            DownloadTaskInfo taskInfo = (DownloadTaskInfo) tasks.valueAt(i);
            if (taskInfo.isCompleted()) {
                this.completedTasks.add(taskInfo);
            } else {
                this.downloadingTasks.add(taskInfo);
            }
        }
        // Uses this adapter's compare, so the oldest time comes first.
        Collections.sort(this.downloadingTasks, this);
        // Ads are only considered when there is a completed section to place them in, and the
        // fetch happens on the first such reload only.
        if (!this.completedTasks.isEmpty()) {
            if (this.firstLoad) {
                this.firstLoad = false;
                loadAds();
            }
            // Runs on every reload because completedTasks was just cleared; removeAdItem and
            // confirmDelete both rely on adItems when they take the ad row out again.
            AdListUtils.insertAds("download_page_ads", this.completedTasks, this.adItems, 0);
        }
        if (this.completedTasks.isEmpty() && this.downloadingTasks.isEmpty()) {
            // Counts, under keyNoDownloadTask, each reload that found no tasks at all.
            CounterUtils.incrementCount(AppPrefKeys.keyNoDownloadTask);
        }
    }

    public final void removeAdItem() {
        // Turns the ad row into a real download. The ad task leaves adItems and completedTasks,
        // the list is redrawn, and then the same task object goes to DownloadManager2.createTask.
        // adItems must hold at least one entry, because remove(0) throws on an empty list.
        DownloadTaskInfo adItem = this.adItems.remove(0);
        this.adDetails = null;
        this.completedTasks.remove(adItem);
        notifyDataSetChanged();
        DownloadManager2.getInstance().createTask(adItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0–4 match getItemViewType. Any other value, including the -1 that getItemViewType
        // returns for a position outside every range, inflates a completed-row holder.
        if (viewType == 0) {
            View itemView = this.inflater.inflate(R.layout.item_download_list_4, parent, false);
            return new ActionHolder(itemView);
        } else if (viewType == 1) {
            View itemView = this.inflater.inflate(R.layout.item_download_list_3, parent, false);
            return new DownloadingTaskHolder(itemView);
        } else if (viewType == 2) {
            View itemView = this.inflater.inflate(R.layout.item_download_list_2, parent, false);
            return new CompletedTaskHolder(itemView);
        } else if (viewType == 4) {
            View itemView = this.inflater.inflate(R.layout.item_download_list, parent, false);
            return new SectionHolder(itemView);
        } else if (viewType != 3) {
            View itemView = this.inflater.inflate(R.layout.item_download_list_2, parent, false);
            return new CompletedTaskHolder(itemView);
        } else {
            View itemView = this.inflater.inflate(R.layout.item_download_list, parent, false);
            return new SectionHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        int viewType = viewHolder.getItemViewType();
        // Task rows resolve their task through getTaskAt on every bind, so after refresh or
        // notifyItemChanged they show the current lists.
        if (viewType == 0) {
            ActionHolder actionHolder = (ActionHolder) viewHolder;
            actionHolder.actionButton.setOnClickListener(this);
        } else if (viewType == 1) {
            DownloadTaskInfo taskInfo = getTaskAt(pos);
            bindDownloadingTask((DownloadingTaskHolder) viewHolder, taskInfo);
        } else if (viewType == 2) {
            DownloadTaskInfo taskInfo = getTaskAt(pos);
            bindCompletedTask((CompletedTaskHolder) viewHolder, taskInfo);
        } else if (viewType == 4) {
            bindSection((SectionHolder) viewHolder, viewType);
        } else if (viewType == 3) {
            bindSection((SectionHolder) viewHolder, viewType);
        }
    }

    public final void bindSection(SectionHolder holder, int viewType) {
        // Only the downloaded header can show the icon, and only while the free_share_switch app
        // preference is true, which is its default; a click on the icon records a statistics event
        // and does nothing else.
        if (viewType == 4) {
            holder.titleView.setText(R.string.downloaded_text);
            if (PrefsStore.getBooleanFromAppPrefs(this.context, "free_share_switch", true)) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsManager.getInstance().trackEvent("10001", "202_0_0_0_{A}".replace("{A}", "4"));
                    }
                });
            }
        } else if (viewType == 3) {
            holder.titleView.setText(R.string.downloading_text);
        }
    }

    /**
     * These three overrides only delegate to the base class.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public long getItemId(int pos) {
        return super.getItemId(pos);
    }

    // 0: empty page, 1: downloading task, 2: completed task, 3: downloading header, 4: completed header
    @Override
    public int getItemViewType(int pos) {
        // With 2 in-progress and 3 completed tasks: position 0 gives 3, 1–2 give 1, 3 gives 4, and
        // 4–6 give 2. With only 3 completed tasks: 0 gives 4 and 1–3 give 2. Any position outside
        // these ranges, or past 0 on the empty page, gives -1.
        if (this.completedTasks.isEmpty() && this.downloadingTasks.isEmpty()) {
            if (pos == 0) {
                return 0;
            }
        } else {
            int downloadingCount = this.downloadingTasks.size();
            int completedCount = this.completedTasks.size();
            if (!this.downloadingTasks.isEmpty()) {
                if (pos == 0) {
                    return 3;
                }
                if (pos <= downloadingCount) {
                    return 1;
                }
            }
            if (!this.completedTasks.isEmpty()) {
                if (this.downloadingTasks.isEmpty()) {
                    if (pos == 0) {
                        return 4;
                    }
                    if (pos <= completedCount) {
                        return 2;
                    }
                } else {
                    int completedHeader = downloadingCount + 1;
                    if (pos == completedHeader) {
                        return 4;
                    }
                    if (pos > completedHeader && pos <= completedHeader + completedCount) {
                        return 2;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds one header row. For example, 2 in-progress and 3 completed
        // tasks give 1 + 1 + 2 + 3 = 7 rows, and no tasks at all give the single empty-page row.
        if (this.completedTasks.isEmpty() && this.downloadingTasks.isEmpty()) {
            return 1;
        }
        int count = this.downloadingTasks.isEmpty() ? 0 : 1;
        if (!this.completedTasks.isEmpty()) {
            count++;
        }
        return count + this.downloadingTasks.size() + this.completedTasks.size();
    }

    public final void bindDownloadingTask(DownloadingTaskHolder holder, DownloadTaskInfo taskInfo) {
        long fileSize = taskInfo.getDownloadSize();
        long fileTotal = taskInfo.getFileSize();
        holder.nameView.setText(taskInfo.getShowName());
        // Max and progress use the same byte counts, so the filled part of the bar is downloaded
        // divided by total.
        holder.progressBar.setMax((int) fileTotal);
        holder.progressBar.setProgress((int) fileSize);
        holder.sizeView.setText(Formatter.formatFileSize(this.context, fileSize));
        // Together with sizeView this reads as the downloaded size, then "/" and the total size.
        holder.percentView.setText("/" + Formatter.formatFileSize(this.context, fileTotal));
        holder.cancelButton.setOnClickListener(this);
        holder.actionButton.setOnClickListener(this);
        bindIcon(holder.iconView, holder.badgeView, taskInfo);
        holder.getTask();
        holder.setTask(taskInfo);
        // Records this holder as the current view of the task, so onTaskStateChanged can find its
        // position later.
        this.downloadingHolders.put(taskInfo.getUniqueId(), holder);
        // Both buttons carry the task id, which onClick and handleItemClick read back.
        holder.cancelButton.setTag(taskInfo.getUniqueId());
        holder.actionButton.setTag(taskInfo.getUniqueId());
        // The button text names what a click will do in handleItemClick: pause while downloading,
        // continue when stopped, retry after an error.
        if (taskInfo.isDownloading()) {
            holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_progress_drawable));
            holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color_done));
            holder.actionButton.setText(R.string.button_pause);
            // Speed is treated as kilobytes: a value of 512 becomes 524,288 bytes before
            // formatting and is shown with a "/S" suffix.
            holder.statusView.setText(Formatter.formatFileSize(this.context, (long) taskInfo.getDownloadSpeed() * 1024L) + "/S");
        } else if (taskInfo.isStoped()) {
            holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_button_bg));
            holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color));
            holder.actionButton.setText(R.string.button_continue);
            holder.statusView.setText(this.context.getResources().getString(R.string.button_pause));
        } else if (taskInfo.isErrored()) {
            holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_button_bg));
            holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color));
            holder.actionButton.setText(R.string.button_retry);
            holder.statusView.setText(this.context.getResources().getString(R.string.button_pause));
        } else if (taskInfo.isValidate()) {
            holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_button_bg));
            holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color));
            holder.actionButton.setText(R.string.button_validate);
            holder.statusView.setText(R.string.button_validate);
        } else {
            holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_button_bg));
            holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color));
        }
    }

    public final void bindCompletedTask(CompletedTaskHolder holder, DownloadTaskInfo taskInfo) {
        long fileSize = taskInfo.getDownloadSize();
        long fileTotal = taskInfo.getFileSize();
        StringBuilder builder = new StringBuilder();
        // Builds "size|yyyy-MM-dd" from the parts that are positive. A zero total gives just the
        // date, a zero time gives just the size, and when both are zero the line is hidden.
        if (fileTotal > 0) {
            builder.append(Formatter.formatFileSize(this.context, fileTotal));
        }
        long time = taskInfo.getTime();
        if (time > 0) {
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append(DateFormat.format("yyyy-MM-dd", time));
        }
        if (builder.length() > 0) {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(builder.toString());
        } else {
            holder.sizeView.setVisibility(View.GONE);
        }
        holder.nameView.setText(taskInfo.getShowName());
        holder.moreButton.setOnClickListener(this);
        holder.actionButton.setOnClickListener(this);
        bindIcon(holder.iconView, holder.badgeView, taskInfo);
        holder.getTask();
        holder.setTask(taskInfo);
        // Records this holder under the task id, so downloadListener and confirmDataPackDelete can
        // update the row later.
        this.completedHolders.put(taskInfo.getUniqueId(), holder);
        holder.moreButton.setTag(taskInfo.getUniqueId());
        holder.actionButton.setTag(taskInfo.getUniqueId());
        // For an ad, the more button also carries the task object, so the popup still has a task
        // when the manager does not know the ad's id. The action button carries whether the row is
        // an ad, and handleItemClick routes on that flag.
        holder.moreButton.setTag(com.ixnobex.feature.ad.mediator.R.id.ad_advertiser, taskInfo.isAd() ? taskInfo : null);
        holder.actionButton.setTag(com.ixnobex.feature.ad.mediator.R.id.ad_advertiser, Boolean.valueOf(taskInfo.isAd()));
        // Ad tracking needs both a loaded ad and an ad task. Otherwise the container's tracking is
        // cleared, so a recycled holder does not keep an earlier ad's info.
        if (this.adDetails != null && taskInfo.isAd()) {
            this.adDetails.getAdStaticsHelper().registerView(holder.itemView, this.adDetails.getAdPluginInfo());
            TrackInfo trackInfo = TrackInfoFactory.copyWithType(getTrackInfo(), 0);
            trackInfo.setBatchId("0");
            trackInfo.setPackageId(9L);
            trackInfo.setPackageName(taskInfo.getPackageName());
            trackInfo.setFParam(TrackHelper.appendAdType("14_0_0_0_0", 1));
            holder.adContainer.setTrackInfo(trackInfo);
        } else {
            holder.adContainer.clearTrackInfo();
        }
        // Types 0 and 1 show install; 3 and 4 show play; 8 shows succeed with the new badge once
        // unzipped and unzip before that; any other type shows open.
        if (taskInfo.getResType() == 0 || taskInfo.getResType() == 1) {
            holder.actionButton.setText(R.string.button_install);
            holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_button_bg));
            holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color));
        } else {
            if (holder.newBadgeView != null) {
                holder.newBadgeView.setVisibility(View.GONE);
            }
            if (taskInfo.getResType() == 3 || taskInfo.getResType() == 4) {
                holder.actionButton.setText(this.context.getString(R.string.entertainment_music_status_play));
            } else if (8 == taskInfo.getResType()) {
                if (taskInfo.isUnzipDataPackage()) {
                    holder.actionButton.setText(R.string.succeed);
                    if (holder.newBadgeView != null) {
                        holder.newBadgeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.actionButton.setText(R.string.unzip);
                }
                holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_button_bg));
                holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color));
            } else {
                holder.actionButton.setText(R.string.button_open);
                holder.actionButton.setBackground(ThemeManager.get(this.context).getDrawable(R.attr.download_button_bg));
                holder.actionButton.setTextColor(ThemeManager.get(this.context).getColor(R.attr.download_button_text_color));
            }
        }
    }

    /**
     * For types 0 and 1 the badge is hidden and the icon comes from, in order: the installed
     * package's own icon, the notification icon when the package is this app, the icon URL through
     * Glide, or the default app icon. Other types show a hint badge and get a placeholder by type
     * (2 wallpaper, 3 file, 4 music, 5 video, 7 sticker, otherwise the default app icon). When a
     * URL is present it is loaded with 10dp rounded corners.
     */
    public final void bindIcon(ImageView iconView, TextView badgeView, DownloadTaskInfo taskInfo) {
        int placeholder;
        String url = taskInfo.getIconUrl();
        if (taskInfo.getResType() == 0 || taskInfo.getResType() == 1) {
            badgeView.setVisibility(View.GONE);
            PackageInfo info = PackageManagerHelper.getInstance().getPackageInfo(taskInfo.getPackageName());
            if (info != null) {
                iconView.setImageDrawable(info.applicationInfo.loadIcon(this.context.getPackageManager()));
                return;
            } else if (this.context.getPackageName().equals(taskInfo.getPackageName())) {
                iconView.setImageResource(R.drawable.ic_notification);
                return;
            } else if (!TextUtils.isEmpty(url)) {
                this.requestManager.asDrawable().load(url).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_app_icon)).into(iconView);
                return;
            } else {
                iconView.setImageResource(R.drawable.ic_default_app_icon);
                return;
            }
        }
        badgeView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_download_badge);
        if (taskInfo.getResType() == 2) {
            placeholder = R.drawable.ic_placeholder_wallpaper;
            badgeView.setText(R.string.download_hint_wallpaper);
        } else if (taskInfo.getResType() == 4) {
            placeholder = R.drawable.ic_placeholder_music;
            badgeView.setText(R.string.download_hint_music);
        } else if (taskInfo.getResType() == 5) {
            placeholder = R.drawable.ic_placeholder_video;
            badgeView.setText(R.string.download_hint_video);
        } else if (taskInfo.getResType() == 7) {
            placeholder = R.drawable.ic_placeholder_sticker;
            badgeView.setText(R.string.download_hint_sticker);
        } else if (taskInfo.getResType() == 3) {
            placeholder = R.drawable.ic_placeholder_file;
            badgeView.setText(R.string.download_hint_tingtone);
        } else {
            placeholder = R.drawable.ic_default_app_icon;
        }
        if (TextUtils.isEmpty(url)) {
            iconView.setImageResource(placeholder);
        } else {
            this.requestManager.asDrawable().load(url).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(placeholder).transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DisplayUtil.dp2px(this.context, 10.0f)))).into(iconView);
        }
    }

    /**
     * notifyItemChanged rebinds the row at the holder's current position, and the rebind reads the
     * latest progress from the task through getTaskAt. Moving a finished task into the completed
     * section needs a refresh.
     */
    public void onTaskStateChanged(DownloadTaskInfo downloadTask, int stateCode) {
        DownloadingTaskHolder downloadingTaskHolder;
        int hashpos;
        // Completed states are ignored. Only a task still mapped to a downloading holder is
        // updated, and nothing happens when getAdapterPosition() returns -1.
        if (downloadTask.isCompleted(stateCode) || (downloadingTaskHolder = this.downloadingHolders.get(downloadTask.getUniqueId())) == null || (hashpos = downloadingTaskHolder.getAdapterPosition()) == -1) {
            return;
        }
        notifyItemChanged(hashpos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                // Row actions need storage permission. When it is missing, the click is replayed
                // from onGranted once the user grants it. The cast requires the adapter's context
                // to be a FragmentActivity.
                if (PermissionHelper.checkPermissions(v.getContext(), PermissionHelper.storagePermissions)) {
                    handleItemClick(v);
                    return;
                } else {
                    PermissionHelper.requestPermissions((FragmentActivity) this.context, PermissionHelper.storagePermissions, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            DownloadListAdapter.this.handleItemClick(v);
                        }
                    });
                    return;
                }
            case R.id.download_list_cancel_button:
                // Deletes the task named by the id tagged in bindDownloadingTask.
                String uniqueId = (String) v.getTag();
                if (uniqueId != null) {
                    DownloadController.getInstance().deleteTask(uniqueId, true);
                    return;
                }
                return;
            case R.id.more_button:
                String completedTaskId = (String) v.getTag();
                if (TextUtils.isEmpty(completedTaskId)) {
                    return;
                }
                // If the manager has no task for the id, as with an ad row that has not been
                // downloaded, the task stored in the ad tag is used; showPopupMenu ignores a null
                // task.
                DownloadTaskInfo taskInfo = DownloadManager2.getInstance().findTask(completedTaskId);
                if (taskInfo == null) {
                    Object tag = v.getTag(com.ixnobex.feature.ad.mediator.R.id.ad_advertiser);
                    if (tag instanceof DownloadTaskInfo) {
                        taskInfo = (DownloadTaskInfo) tag;
                    }
                }
                showPopupMenu(v, taskInfo);
                return;
            case R.id.delete_button:
                // Each popup case hides the popup first, so the menu is closed before a dialog,
                // screen or share sheet opens.
                hidePopup();
                DownloadTaskInfo downloadTaskInfo = this.selectedTask;
                if (downloadTaskInfo != null) {
                    confirmDelete(downloadTaskInfo.getUniqueId(), this.selectedTask.getPackageName());
                    return;
                }
                return;
            case R.id.feedback_button:
                hidePopup();
                if (this.selectedTask != null) {
                    // The feedback URL is built from the task's name, version name and package
                    // name.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("title", this.selectedTask.getShowName());
                    params.put("version", this.selectedTask.getVersionName());
                    params.put("package_name", this.selectedTask.getPackageName());
                    String url = FeedbackManager.getFeedbackUrl(params);
                    CommonWebViewActivity.startDownloadWebView(this.context, url, "Feedback", this.selectedTask);
                    return;
                }
                return;
            // Open acts as the task row's own button does.
            case R.id.open_button:
                hidePopup();
                if (this.selectedTask != null) {
                    // The popup's open button carries no ad tag, so handleItemClick takes the
                    // normal task path for the selected task.
                    v.setTag(this.selectedTask.getUniqueId());
                    handleItemClick(v);
                }
                return;
            case R.id.share_button:
                hidePopup();
                DownloadTaskInfo shareTask = this.selectedTask;
                if (shareTask != null) {
                    // Type 7 is shared as an image only when its local file exists. Type 0 is
                    // shared with app details and an event tagged with its package. Every other
                    // type uses the default share with no details.
                    if (shareTask.getResType() == 7) {
                        String path = this.selectedTask.getLocalPath();
                        File targetFile = new File(path);
                        if (!TextUtils.isEmpty(path) && targetFile.exists()) {
                            ShareHelper.startShareActivityWithImage(this.context, path, "3", "1", "9appsShare_app_downloadMngr", "STICKER", this.selectedTask.getDownloadUrl());
                            String shareEvent = "012_0_0_{from}_{fromtype}".replace("{from}", "3").replace("{fromtype}", "1");
                            StatisticsManager.getInstance().trackEvent("10001", shareEvent);
                            return;
                        }
                        return;
                    } else if (this.selectedTask.getResType() == 0) {
                        AppDetails appDetails = DownloadTaskHelper.toAppDetails(this.selectedTask);
                        ShareHelper.shareFileWithDetails(this.selectedTask.getLocalPath(), this.context, "3", "1", "9appsShare_app_downloadMngr", "APP", appDetails);
                        String shareEvent = "012_0_0_{from}_{fromtype}".replace("{from}", "3").replace("{fromtype}", "1");
                        StatisticsManager.getInstance().trackEventWithPackage("10001", shareEvent, this.selectedTask.getPackageName());
                        return;
                    } else {
                        ShareHelper.shareFileWithDetails(this.selectedTask.getLocalPath(), this.context, "3", "1", "9appsShare_app_downloadMngr", "DEFAULT", null);
                        String shareEvent = "012_0_0_{from}_{fromtype}".replace("{from}", "3").replace("{fromtype}", "1");
                        StatisticsManager.getInstance().trackEvent("10001", shareEvent);
                        return;
                    }
                }
                return;
            case R.id.download_list_action_button:
                // Empty-page button: finishes the host activity when the context is one, opens the
                // main page route and records an event.
                Context context = this.context;
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                UrlRouter.openUrl(this.context, "nineapps://Main/APPS?fragment=TOP");
                StatisticsManager.getInstance().trackEventWithPackage("10001", "14_3_0_0_0", "");
                return;
            default:
                return;
        }
    }

    public final void hidePopup() {
        // Dismisses the popup only when it is showing; it is safe to call repeatedly.
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public final void handleItemClick(View v) {
        String taskId = (String) v.getTag();
        // Nothing happens when the view carries no task id tag.
        if (taskId != null) {
            Object isAdObj = v.getTag(com.ixnobex.feature.ad.mediator.R.id.ad_advertiser);
            final DownloadTaskInfo task = DownloadManager2.getInstance().findTask(taskId);
            // An ad row whose id the manager does not know passes the click to the ad helper. Of
            // the listener's callbacks, only onAdNeedDownload acts: it calls removeAdItem to start
            // a real download.
            if ((isAdObj instanceof Boolean) && ((Boolean) isAdObj).booleanValue() && task == null) {
                StatisticsManager.getInstance().trackEvent("10003", TrackHelper.appendAdType("14_2_0_0_0", 1));
                this.adDetails.getAdStaticsHelper().handleClick(v, this.adDetails.getAdPluginInfo(), new NativeAdListener() {
                    @Override
                    public void onAdImpression(AdPluginObject pluginObject) {
                    }

                    @Override
                    public void onAdClick(AdPluginObject pluginObject) {
                    }

                    @Override
                    public void onAdClosed(AdPluginObject pluginObject) {
                    }

                    @Override
                    public void onAdLoaded(List<AdPluginObject> ads) {
                    }

                    @Override
                    public void onAdLoadFailed(int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onAdNeedDownload(AdPluginObject pluginObject, String adItem) {
                        DownloadListAdapter.this.removeAdItem();
                    }
                });
            } else if (task != null) {
                // A known task is pausing while downloading, resumes when errored or stopped, and
                // is opened when completed; other states do nothing.
                if (task.isDownloading()) {
                    DownloadController.getInstance().pauseTask(task);
                } else if (task.isErrored() || task.isStoped()) {
                    DownloadController.getInstance().resumeTask(task);
                } else if (task.isCompleted()) {
                    // When DownloadTaskHelper.enqueueTask returns true, only the file-deleted
                    // toast is shown and the completed-task handling stops here.
                    if (DownloadTaskHelper.enqueueTask(task)) {
                        ToastUtils.showToastResAsync(R.string.file_deleteed_tips);
                    } else if (task.getResType() != 0 && task.getResType() != 1) {
                        if (task.getResType() == 8) {
                            // An unzipped data package offers deletion. Otherwise unzipping
                            // starts, and its result arrives later through
                            // downloadListener.onResult.
                            if (task.isUnzipDataPackage()) {
                                confirmDataPackDelete(task);
                                StatisticsManager.getInstance().trackEvent("10001", "168_3_2_5_{POS}".replace("{POS}", "2"));
                                return;
                            }
                            ToastUtils.showToastAsync("Unzip Data Package,please waiting...");
                            DataPackManager.getInstance().unzipDataPackage(task);
                        } else {
                            // A wallpaper, music, video or sticker file opens in the app that views its type.
                            Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.toUri(new File(task.getLocalPath())));
                            // The viewer needs read permission on the file URI; if no app can
                            // handle the intent, the error is only logged.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                this.context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                LogUtils.logError(e.getMessage());
                            }
                        }
                    } else {
                        // Types 0 and 1 go to the installer helper.
                        AppInstallHelper.installDownloadedTask(this.context, task);
                    }
                }
            }
        }
    }

    public final void confirmDataPackDelete(final DownloadTaskInfo task) {
        // Requires a live Activity context; otherwise only a verbose log is written.
        if ((this.context instanceof Activity) && SystemUtils.isActivityAlive(this.context)) {
            ConfirmDialog dialog = ConfirmDialog.create(this.context);
            dialog.setTitle(this.context.getString(R.string.data_pack_delete));
            // The positive button is labelled "later" and only closes the dialog. The negative
            // button, labelled "yes", does the delete.
            dialog.setPositiveText(this.context.getString(R.string.check_update_dialog_later));
            dialog.setNegativeText(this.context.getString(R.string.dialog_yes));
            dialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onNegativeClick(View v) {
                    dialog.dismiss();
                    // Hides the row's new badge at once, before the task is deleted through
                    // DownloadManager2.
                    CompletedTaskHolder completedTaskHolder = DownloadListAdapter.this.completedHolders.get(task.getUniqueId());
                    if (completedTaskHolder != null) {
                        TextView textView = completedTaskHolder.newBadgeView;
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    DownloadManager2.getInstance().deleteTaskById(task.getUniqueId(), true);
                }

                @Override
                public void onPositiveClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        }
        LogUtils.logVerbose("the host activity is invalid");
    }

    public final void showPopupMenu(View anchor, DownloadTaskInfo downloadTaskInfo) {
        int popHeight;
        // Needs a task and a live activity. selectedTask is stored so the popup's buttons know
        // which task to act on.
        if (downloadTaskInfo != null && SystemUtils.isActivityAlive(this.context)) {
            this.selectedTask = downloadTaskInfo;
            // Types 2, 3 and 4 show open and hide feedback, sized as three items. Other types hide
            // open and hide share for ads; types 0 and 1 show feedback and are sized as three
            // items, all others as two.
            if (downloadTaskInfo.getResType() == 2 || downloadTaskInfo.getResType() == 3 || downloadTaskInfo.getResType() == 4) {
                this.openButton.setVisibility(View.VISIBLE);
                this.feedbackButton.setVisibility(View.GONE);
                popHeight = (int) (this.context.getResources().getDimension(R.dimen.update_popup_item_height) * 3.0f);
            } else {
                this.openButton.setVisibility(View.GONE);
                this.shareButton.setVisibility(downloadTaskInfo.isAd() ? View.GONE : View.VISIBLE);
                if (downloadTaskInfo.getResType() == 0 || downloadTaskInfo.getResType() == 1) {
                    this.feedbackButton.setVisibility(View.VISIBLE);
                    popHeight = (int) (this.context.getResources().getDimension(R.dimen.update_popup_item_height) * 3.0f);
                } else {
                    this.feedbackButton.setVisibility(View.GONE);
                    popHeight = (int) (this.context.getResources().getDimension(R.dimen.update_popup_item_height) * 2.0f);
                }
            }
            this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            int[] screenLocation = new int[2];
            anchor.getLocationOnScreen(screenLocation);
            int screenHeight = DisplayUtil.getScreenHeight(NineAppsApplication.getAppContext());
            // The height estimate decides placement. For example, with an item height of 48px the
            // height is 144; an anchor top at 1800 on a 1920px screen gives 1944 > 1920, so the
            // popup opens above the anchor at y = 1656; otherwise it drops down below the anchor.
            if (screenLocation[1] + popHeight > screenHeight) {
                this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, screenLocation[0], screenLocation[1] - popHeight);
            } else {
                this.popupWindow.showAsDropDown(anchor, 0, 0);
            }
        }
    }

    public final void confirmDelete(final String taskId, final String packageName) {
        // Shown only while the activity is alive. The positive button just closes the dialog, and
        // the negative button confirms the delete.
        if (SystemUtils.isActivityAlive(this.context)) {
            ConfirmDialog dialog = ConfirmDialog.create(this.context);
            dialog.setTitle(this.context.getString(R.string.delete_file_one_tips));
            dialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onPositiveClick(View v) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(View v) {
                    dialog.dismiss();
                    // A package matching the current ad marks the ad row. It is removed by
                    // clearing adItems and adDetails and reloading: with firstLoad already false,
                    // the reload does not fetch the ad again.
                    if (DownloadListAdapter.this.adDetails != null && TextUtils.equals(packageName, DownloadListAdapter.this.adDetails.getPackageName())) {
                        DownloadListAdapter.this.adItems.clear();
                        DownloadListAdapter.this.adDetails = null;
                        DownloadListAdapter.this.refresh();
                        return;
                    }
                    // Any other row is deleted through DownloadController by its id.
                    DownloadController.getInstance().deleteTask(taskId, true);
                }
            });
        }
    }

    @Override
    public int compare(DownloadTaskInfo item1, DownloadTaskInfo item2) {
        // Sorts by getTime ascending, comparing the longs instead of subtracting them so the
        // result cannot overflow an int; for example, 100 against 200 gives -1, which puts the
        // older task first.
        return item1.getTime() < item2.getTime() ? -1 : item1.getTime() == item2.getTime() ? 0 : 1;
    }

    /**
     * Receives data-package unzip results. The holder is updated only while it is still bound to
     * the same task id, because recycled holders stay in completedHolders. Flag 1 shows succeed
     * with the new badge, and any other flag restores the unzip label.
     */
    public DataPackManager.DataPackListener downloadListener = new DataPackManager.DataPackListener() {
        @Override
        public void onResult(DownloadTaskInfo downloadTaskInfo, int flag) {
            CompletedTaskHolder holder = DownloadListAdapter.this.completedHolders.get(downloadTaskInfo.getUniqueId());
            if (holder != null && holder.getTask() != null && TextUtils.equals(downloadTaskInfo.getUniqueId(), holder.getTask().getUniqueId())) {
                if (flag != 1) {
                    holder.actionButton.setText(R.string.unzip);
                    holder.actionButton.setBackground(ThemeManager.get(DownloadListAdapter.this.context).getDrawable(R.attr.download_button_bg));
                    holder.actionButton.setTextColor(ThemeManager.get(DownloadListAdapter.this.context).getColor(R.attr.download_button_text_color));
                    return;
                }
                holder.actionButton.setText(R.string.succeed);
                holder.actionButton.setBackground(ThemeManager.get(DownloadListAdapter.this.context).getDrawable(R.attr.download_button_bg));
                holder.actionButton.setTextColor(ThemeManager.get(DownloadListAdapter.this.context).getColor(R.attr.download_button_text_color));
                if (holder.newBadgeView != null) {
                    holder.newBadgeView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
