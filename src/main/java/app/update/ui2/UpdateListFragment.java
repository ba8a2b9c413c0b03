/*
 * Shows pending app updates with an update-all bar, a savings line and a recommendations footer.
 * onNewIntent collects package names from the intent's updateList query parameter, may show a
 * popup ad, and calls initContent. initContent rebuilds the UpdateSummary, moves the requested
 * packages to the top, creates the recommend view and adapter on first use, refreshes the bar and
 * buttons, and starts LatestPackageFinder with this fragment. onPackageFound, onPackageMissing,
 * onComplete and returning to the top call reloadUpdates. Request callbacks fill or hide the
 * recommendations, and download callbacks refresh single rows. updateData is the shared state that
 * the bar, buttons and adapter all read.
 */
package app.update.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdKt;
import app.dialog.BottomDialogStyle;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.ad.popup2.AdPopupDialog;
import app.settings.AppConfig;
import app.update.ui.UpdateHeaderView2;
import app.update.data.UpdateSummary;
import app.update.list.UpdateListAdapter;
import app.update.tasks.LatestPackageFinder;
import app.update.tasks.TypedPair;
import app.update.tasks.UpdateListBuilder;
import app.update.tasks.UpdateStatsReporter;
import app.fragment.BaseAppFragment;
import app.fragment.BaseFragment;
import app.update.ThemeManager;
import app.update.UpdateManager;
import app.net.BaseRequest;
import app.net.request.DownloadU2iRequest;
import app.net.request.RelatedAppsRequest;
import app.task.DownloadCallback;
import app.util2.AppChannelUtils;
import app.util2.SystemUtils;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.ui.widget.BaseCardView;

import com.prinerel.model.ad.DialogAdConfig;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.widget.RecommendView;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateListFragment extends BaseAppFragment implements View.OnClickListener, RecommendView.OnMoreClickListener, BaseRequest.Callback {

    public XRecyclerView recyclerView;
    public TextView updateCountText;
    public Button updateAllButton;
    public Button updateAllFloatButton;
    public RelativeLayout updateLayout;
    public View emptyView;

    public UpdateListAdapter adapter;
    public Context context;
    /**
     * Latest result of UpdateListBuilder.buildUpdateLists; it is null until initContent runs, and
     * the refresh methods return early or hide the bar while it is null.
     */
    public UpdateSummary updateData;
    /**
     * The header card built in createPresenter; initContent sets its title, so the presenter must
     * exist before the first new intent.
     */
    public UpdateHeaderView2 loader;

    /**
     * The footer of the recycler view; it must be built before setupRecyclerView adds it.
     */
    public RecommendView recommendView;

    /**
     * Package names from updateList query parameters. Entries are appended on each new intent and
     * this class never removes them, and each entry's position decides where moveRequestedToFront
     * places that package.
     */
    public ArrayList<String> requestedPackages = new ArrayList<>();

    public static UpdateListFragment newInstance() {
        UpdateListFragment fragment = new UpdateListFragment();
        return fragment;
    }

    public void bindViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.xrv_update_list);
        updateCountText = contentView.findViewById(R.id.update_total_text);
        updateAllButton = contentView.findViewById(R.id.update_all_button);
        updateAllFloatButton = contentView.findViewById(R.id.update_all_float_button);
        updateLayout = contentView.findViewById(R.id.update_layout);
        RelativeLayout floatUpdateLayout = contentView.findViewById(R.id.update_all_float_layout);
        emptyView = contentView.findViewById(R.id.loading_ll);
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        loader = new UpdateHeaderView2(getActivity());
        return loader;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_update_list, null);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached here; setupRecyclerView, refreshUpdateAllButtons and
        // updateSavingsText read it, so they depend on onCreate having run.
        context = getContext();
        setHasHeader(true);
        // Registered for the fragment's whole life and unregistered in onDestroy; both subscribers
        // below depend on it.
        EventBus.getDefault().register(this);
    }

    public final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the recycler's header count and is seeded with the current
        // updateData before it is attached.
        adapter = new UpdateListAdapter(context, recyclerView.getHeadersCount());
        adapter.onUpdateEvent(updateData);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll recomputes the button count and savings text from updateData.
                refreshUpdateAllButtons();
            }
        });
        // The footer is the recommendView from setupRecommendView, which is why initContent calls
        // that method first.
        recyclerView.addFooterView(recommendView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TypedPair event) {
        adapter.onTypedEvent(event);
    }

    public final void requestPermissionThenRefresh() {
        // With storage permission already held, adapter.reportShown() runs at once; otherwise it
        // runs only from onGranted after the request.
        if (!PermissionHelper.checkPermissions(activity, PermissionHelper.storagePermissions)) {

            PermissionHelper.requestPermissionsForFragment(this, PermissionHelper.storagePermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    adapter.reportShown();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    // On denial it asks again through requestPermissionsList and passes this same
                    // callback, so a later grant still reaches onGranted.
                    PermissionHelper.requestPermissionsList(activity, Arrays.asList(PermissionHelper.storagePermissions), this);
                }
            });

            return;
        } else {
            adapter.reportShown();
        }
    }

    /**
     * 加载更新列表，显示后台推荐的应用
     */
    public final void initContent() {
        updateData = UpdateListBuilder.buildUpdateLists(context);
        // Runs after the rebuild because the reordering works on the new summary's lists.
        moveRequestedToFront();

        loader.setTitle(context.getResources().getString(R.string.tools_app_update_title));

        // The first call builds the recommend view and then the recycler view that adds it as
        // footer; later calls only push the new summary into the existing adapter.
        if (adapter == null) {
            setupRecommendView();
            setupRecyclerView();
        } else {
            adapter.onUpdateEvent(updateData);
        }

        updateAllButton.setOnClickListener(this);
        updateAllFloatButton.setOnClickListener(this);

        updateAllButton.setTextColor(ThemeManager.getInstance(context).getColor(R.attr.colorOnPrimary));
        updateAllButton.setBackground(ThemeManager.getInstance(context).getDrawable(R.attr.primaryButtonBackground));

        updateAllFloatButton.setTextColor(ThemeManager.getInstance(context).getColor(R.attr.colorOnPrimary));
        updateAllFloatButton.setBackground(ThemeManager.getInstance(context).getDrawable(R.attr.primaryButtonBackground));

        // Both refreshers read the new updateData, so they run only after it is rebuilt.
        refreshUpdateAllButtons();
        refreshBottomBar();

        // Starts the package lookup with this fragment as callback.
        LatestPackageFinder.findLatestPackage(this);

        UpdateStatsReporter.reportUpdateLists(updateData);

        // A loading state appears only when UpdateManager is idle and there are no updates;
        // otherwise the content stays.
        if (UpdateManager.getInstance().isIdle() && updateData.updates.isEmpty()) {
            showLoading();
        }
    }

    public final void setupRecommendView() {
        recommendView = new RecommendView(getActivity());
        // Hidden until a recommendation response with a non-empty list arrives.
        recommendView.setVisibility(View.GONE);
        recommendView.setOnClickMoreListener(this);
        recommendView.setTrackInfo(getTrackInfo());
    }

    /**
     * 更新数据时一起刷新，但是不显示推荐
     */
    public final void reloadUpdates() {
        // Returns early before the first initContent or after detach, when there is no adapter or
        // activity to refresh.
        if (getActivity() == null || adapter == null) return;

        updateData = UpdateListBuilder.buildUpdateLists(context);
        // If no summary is built, the previous updateData and list stay as they are.
        if (updateData == null) return;

        moveRequestedToFront();

        refreshBottomBar();

        adapter.onUpdateEvent(updateData);
        refreshUpdateAllButtons();
    }

    public final void refreshBottomBar() {
        // With no updates, both the bar and emptyView are hidden; with updates, both are shown and
        // the channel decides which button appears.
        if (updateData == null || !ListUtils.isListNotEmpty(updateData.updates)) {
            updateLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            updateLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            // GP-channel users get the floating button and no savings line; other users get the
            // inline button and the savings text.
            if (AppChannelUtils.isGpUser(getActivity())) {
                updateAllFloatButton.setVisibility(View.VISIBLE);
                updateAllButton.setVisibility(View.GONE);
                updateCountText.setVisibility(View.INVISIBLE);
            } else {
                // Saved bytes are the hot and incremental savings added together; for example,
                // 300000 plus 200000 passes 500000 to updateSavingsText.
                updateSavingsText(updateData.hotSavedBytes + updateData.incrementSavedBytes);
                updateAllFloatButton.setVisibility(View.GONE);
                updateAllButton.setVisibility(View.VISIBLE);
                updateCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both update-all buttons run the same permission check followed by reportShown.
        switch (v.getId()) {
            case R.id.update_all_button:
            case R.id.update_all_float_button:
                requestPermissionThenRefresh();
                break;
        }
    }

    @Override
    public void onPackageFound(PackageInfo packageInfo) {
        // Each package callback rebuilds the whole summary and does not patch a single row.
        reloadUpdates();
    }

    @Override
    public void onPackageMissing(String pkgName) {
        reloadUpdates();
    }

    @Override
    public void onComplete() {
        reloadUpdates();
    }

    /**
     * "More" under the recommendations loads the next batch for the cached package.
     */
    @Override
    public void onMoreClicked() {
        LatestPackageFinder.loadCachedPackageInfo(this);
    }

    public void onReset() {
        // nothing to do.
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadCallback event) {
        // Runs on the main thread because it may show a dialog.
        showUpdatePopupAd();
    }

    public final void showUpdatePopupAd() {
        AppDetails ad = AdLoader.takeCachedAd("update_popup_ad");
        DialogAdConfig adConfig = AppConfig.getUpdatePopupAd();
        // The popup appears only when an ad is cached, a config exists and shouldShowPopup allows
        // it for "update_popup_ad".
        if (ad != null && adConfig != null && PopupAdKt.shouldShowPopup("update_popup_ad", adConfig)) {
            AdPopupDialog dialog = new AdPopupDialog(getActivity(), ad, adConfig, "1018_0_0_0_0", new BottomDialogStyle());
            dialog.show(getChildFragmentManager(), "update_ad_pop");
        }
    }

    public final void refreshUpdateAllButtons() {
        // Does nothing until initContent or reloadUpdates has set updateData.
        if (updateData == null) return;

        // reset button counter.
        int count = UpdateListBuilder.countCombinedUpdates(updateData);
        // GP users get no savings line, as refreshBottomBar hides it.
        if (!AppChannelUtils.isGpUser(context)) {
            // This mirrors refreshBottomBar, so the savings text stays current when only the
            // buttons are refreshed, for example on scroll.
            updateSavingsText(updateData.hotSavedBytes + updateData.incrementSavedBytes);
        }
        // Both labels get the same count; refreshBottomBar decides which button is visible.
        updateAllButton.setText(String.format(getString(R.string.tools_update_all_text), count));
        updateAllFloatButton.setText(String.format(getString(R.string.tools_update_all_text), count));

    }


    public final void updateSavingsText(long updateSizeAfterOptimizing) {

        int updateCount = UpdateListBuilder.countCombinedUpdates(updateData);
        // If no bytes are saved or the count is zero, the line is hidden. For example, 3 updates
        // and 500000 saved bytes fill the template with "3" and the size from
        // Formatter.formatFileSize.
        if (updateSizeAfterOptimizing == 0 || updateCount == 0) {
            updateCountText.setVisibility(View.INVISIBLE);
        } else {
            updateCountText.setVisibility(View.VISIBLE);
            updateCountText.setText(Html.fromHtml(
                    String.format(context.getResources().getString(R.string.tools_app_update_total_save),
                            String.valueOf(updateCount), Formatter.formatFileSize(context, updateSizeAfterOptimizing))));
        }
    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo info, long alreadyDownloaded) {
        // Reads the field once into a local, and the null check covers callbacks that arrive
        // before setupRecyclerView.
        UpdateListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.refreshDownloadItem(info, info.getState());
        }
    }

    @Override
    public void onSpeedChanged(DownloadTaskInfo info, int speed) {
        super.onSpeedChanged(info, speed);

        UpdateListAdapter adapter = this.adapter;
        if (adapter != null && info != null) {
            adapter.refreshDownloadItem(info, info.getState());
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo info, int newState, int oldState) {
        // Only a move into a completed state refreshes the row and the bottom bar; progress and
        // speed arrive through the two callbacks above.
        if (adapter != null && info.isCompleted(newState)) {
            UpdateListAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.refreshDownloadItem(info, newState);
            }

            refreshBottomBar();
        }
    }

    @Override
    public void onStateChanged(boolean isOnTop) {
        // Content is shown on every state change, but the lists are rebuilt only when the fragment
        // is back on top.
        showContent();
        if (isOnTop) {
            reloadUpdates();
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object data, boolean fromCache) {
        // Responses that arrive after the fragment is gone are dropped without touching views.
        if (!SystemUtils.isFragmentAlive(this)) return;

        if (response != null) {
            // The data argument is the request object, so its type tells which request finished.
            if (data instanceof RelatedAppsRequest) {
                showRecommendations((RecommendAppData) response);

                // After the related apps are shown, it asks LatestPackageFinder for the cached
                // package info with this fragment as callback.
                LatestPackageFinder.loadCachedPackageInfo(this);
            } else if (data instanceof DownloadU2iRequest) {
                RecommendAppData recData = (RecommendAppData) response;
                // U2i results replace the footer content only when the list is non-empty.
                if (recData != null && ListUtils.isListNotEmpty(recData.recommendApps)) {
                    recommendView.inflateAndBind(recData, "14_9_4_0_0");
                }
            }
        } else {
            // A null response from any request hides the recommendations.
            recommendView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object data) {
        if (!SystemUtils.isFragmentAlive(this)) return;

        // Only failures of the two recommendation requests hide the footer; other failures are
        // ignored here.
        if (data instanceof DownloadU2iRequest ||
                data instanceof RelatedAppsRequest) {
            recommendView.setVisibility(View.GONE);
        }
    }

    public final void showRecommendations(RecommendAppData responseData) {
        // show or not.
        if (responseData != null && ListUtils.isListNotEmpty(responseData.recommendApps)) {
            // A null or empty response leaves visibility as it was; otherwise the data is bound
            // and both the view and its spacer are shown.
            recommendView.setRecommendData(responseData, 101, null);
            recommendView.setVisibility(View.VISIBLE);
            recommendView.getViewSpace().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //解析要立即更新的应用
        Uri data = intent.getData();
        if (data != null) {
            String pkgList = data.getQueryParameter("updateList");
            LogUtils.logInfo(BaseFragment.TAG, "App update list : " + pkgList);
            if (pkgList != null) {
                // For example, "a,b" adds "a" and "b"; String.split drops trailing empties, so
                // "a,b," also adds two entries, while "a,,b" adds an empty one between them.
                String[] pkgs = pkgList.split(",");
                Collections.addAll(requestedPackages, pkgs);
            }
        }

        Bundle args = getArguments();
        // The show_ad argument is checked on every new intent, so the popup can come up again each
        // time.
        if (args != null && args.getBoolean("show_ad", false)) {
            showUpdatePopupAd();
        }

        // Runs on every new intent and rebuilds the lists; the recommend view and the adapter are made once.
        initContent();
    }

    // 移动推荐的应用更新到前面位置显示
    public final void moveRequestedToFront() {
        // Nothing is reordered without requested packages or an update summary.
        if (requestedPackages.isEmpty() || updateData == null) return;

        List<AppUpdateBean> allUpdates = updateData.updates;
        if (allUpdates == null || allUpdates.isEmpty()) return;

        // A package at position index in requestedPackages is swapped to the same position in each
        // list. For example, with requested ["x","b"] and updates [a,c,b], "x" matches nothing and
        // "b" goes from 2 to 1, giving [a,b,c].
        for (int index = 0; index < requestedPackages.size(); index++) {
            String pkg = requestedPackages.get(index);

            for (int i = 0; i < updateData.updates.size(); i++) {
                AppUpdateBean update = updateData.updates.get(i);
                if (TextUtils.equals(update.getPackageName(), pkg)) {
                    // The target position must exist, so with 3 requested packages and 2 updates,
                    // the third package is not moved in that list.
                    if (index < updateData.updates.size()) {
                        Collections.swap(allUpdates, index, i); // 先移动合并列表
                    }
                }
            }

            // The hot and incremental lists are reordered separately with the same index, so they
            // can end up in a different order from the combined list.
            for (int i = 0; i < updateData.hotUpdates.size(); i++) {
                AppUpdateBean update = updateData.hotUpdates.get(i);
                if (TextUtils.equals(update.getPackageName(), pkg)) {
                    if (index < updateData.hotUpdates.size()) {
                        Collections.swap(updateData.hotUpdates, index, i); // 在分别移动
                    }
                }
            }

            for (int i = 0; i < updateData.incrementUpdates.size(); i++) {
                AppUpdateBean update = updateData.incrementUpdates.get(i);
                if (TextUtils.equals(update.getPackageName(), pkg)) {
                    if (index < updateData.incrementUpdates.size()) {
                        Collections.swap(updateData.incrementUpdates, index, i);
                    }
                }
            }
        }
    }
}
