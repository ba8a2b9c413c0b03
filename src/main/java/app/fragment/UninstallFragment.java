/*
 * Lists installed packages so the user can uninstall several at once. loadSortedAppsAsync builds
 * and sorts the list on a shared thread pool and posts message 100 to UninstallHandler, which
 * hands installedList to the adapter and shows the content. The adapter reports selections through
 * onSelectionChanged, which keeps selectedList and the total-size label in step; the delete button
 * asks the system to uninstall each selected package. Package add and remove callbacks then patch
 * installedList and selectedList, and any removal makes back navigation set RESULT_OK on the host
 * activity.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.NamedHandler;
import app.home.list.AppInstallAdapter;
import app.storage.prefs.PackageUtils;
import app.stat2.StatisticsManager;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ToolbarView;
import app.update.PackageManagerHelper;
import app.update.ThemeManager;
import app.util2.DisplayUtil;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.ThreadPools;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppInstallInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class UninstallFragment extends BaseAppFragment implements View.OnClickListener, AppInstallAdapter.AppInstallListener {

    public static final String TAG = UninstallFragment.class.getSimpleName();

    public PackageManager packageManager;
    public Context context;
    /**
     * Created with the fragment; it holds the fragment only through a weak reference, so a queued
     * message does not keep the fragment reachable.
     */
    public UninstallHandler handler = new UninstallHandler(this);

    /**
     * Written by the background task in loadSortedAppsAsync and read by the handler and the
     * package callbacks; null until the first load ends.
     */
    public List<AppInstallInfo> installedList;

    /**
     * Comes from the adapter through onSelectionChanged; null until the selection first changes.
     */
    public List<AppInstallInfo> selectedList;
    public AppInstallAdapter adapter;
    /**
     * Set when any package removal is reported, and read by onBackPressed.
     */
    public boolean hasDeleted = false;

    public ToolbarView headerBar;
    public TextView sizeText;
    public RecyclerView recyclerView;
    public Button uninstallButton;

    /**
     * Sort order used for later loads and for entries added by onPackageFound.
     */
    public int sortType = AppInstallInfo.TYPE_APP_MEMORY_USE;

    public static UninstallFragment newInstance() {
        return new UninstallFragment();
    }

    /**
     * Reapplies the selected items after setItems so checked rows survive a list change; does
     * nothing before the adapter exists.
     */
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.setItems(installedList);
            if (selectedList != null) {
                adapter.setSelectedItems(selectedList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMenuClick(int index) {
        // Menu indexes 0 to 2 map to memory use, name and install time. Any other index leaves
        // sortType unchanged but still logs the event with the current value.
        switch (index) {
            case 0:
                sortType = AppInstallInfo.TYPE_APP_MEMORY_USE;
                loadSortedAppsAsync(AppInstallInfo.TYPE_APP_MEMORY_USE);
                break;
            case 1:
                sortType = AppInstallInfo.TYPE_APP_NAME;
                loadSortedAppsAsync(AppInstallInfo.TYPE_APP_NAME);
                break;
            case 2:
                sortType = AppInstallInfo.TYPE_APP_INSTALL_TIME;
                loadSortedAppsAsync(AppInstallInfo.TYPE_APP_INSTALL_TIME);
                break;
        }
        String triggerUrl = "100_1_3_{type}_0".replace("{type}", String.valueOf(sortType));
        StatisticsManager.getInstance().logEvent("10001", triggerUrl);
    }

    public boolean listensToPackageChanges() {
        return true;
    }

    public void initViews(View contentView) {
        this.recyclerView = contentView.findViewById(R.id.rv_uninstall_apps);
        sizeText = contentView.findViewById(R.id.tv_apps_size);
        uninstallButton = contentView.findViewById(R.id.delete_btn);
        uninstallButton.setOnClickListener(this);

        uninstallButton.setTextColor(ThemeManager.getInstance(context).getColor(R.attr.theme_main_textColor_FFFFFF));
        uninstallButton.setBackground(ThemeManager.getInstance(context).getDrawable(R.attr.big_bt_bg_selector_normal));
        sizeText.setTextColor(ThemeManager.getInstance(context).getColor(R.attr.theme_other_textColor1_595959));
    }

    /**
     * Returns null when PackageManagerHelper has no package list, and skips packages that
     * AppInstallInfo cannot convert. Each new item copies isChecked from any selected item with
     * the same package name, so ticks survive a resort; every package is compared with every
     * selected item.
     */
    public final List<AppInstallInfo> collectInstalledApps(int sortType, List<AppInstallInfo> selectedList) {
        List<AppInstallInfo> resultList = null;
        List<PackageInfo> list = PackageManagerHelper.getInstance().getPackageList();
        if (list != null) {
            resultList = new ArrayList<AppInstallInfo>(list.size());
            for (PackageInfo info : list) {
                AppInstallInfo installInfo = AppInstallInfo.changePackageInfoToAppInstallInfo(context, info, sortType, packageManager);
                if (installInfo != null) {
                    if (selectedList != null) {
                        for (AppInstallInfo selectedInfo : selectedList) {
                            if (installInfo.packageName.equals(selectedInfo.packageName)) {
                                installInfo.isChecked = selectedInfo.isChecked;
                            }
                        }
                    }

                    resultList.add(installInfo);
                }
            }
        }

        return resultList;
    }

    public final void loadSortedAppsAsync(final int sortType) {
        // The selection is copied before the task starts, so the background loop reads its own
        // list while the selection keeps changing on the UI.
        final List<AppInstallInfo> selectedSnapshot = selectedList != null ? new ArrayList<AppInstallInfo>(selectedList) : null;
        Runnable sortRunnable = new Runnable() {
            @Override
            public void run() {
                List<AppInstallInfo> sortedList = collectInstalledApps(sortType, selectedSnapshot);
                // The sorted result replaces installedList from the worker thread, and message 100
                // tells the handler to push it into the adapter.
                installedList = AppInstallInfo.getAppSortList(sortedList);
                handler.sendEmptyMessage(100);
            }
        };
        ThreadPools.cachedThreadPool.execute(sortRunnable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headerBar.getStringRes(R.string.appmanage_uninstall);
        headerBar.hideDownloadNotice();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(0xffeeeeee, 8, new DividerItemDecoration.ThresholdSpacing(1));
        int horPadding = DisplayUtil.dp2px(context, 12);
        itemDecoration.setInsets(horPadding, 0, horPadding, 0);

        recyclerView.addItemDecoration(itemDecoration);

        // The adapter must exist before loading starts, because the handler fills the list and
        // shows content only when adapter is non-null.
        adapter = new AppInstallAdapter(context, com.bumptech.glide.Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        uninstallButton.setOnClickListener(this);
        showLoading();
        // The first load sorts by memory use, which matches sortType's initial value.
        loadSortedAppsAsync(AppInstallInfo.TYPE_APP_MEMORY_USE);
        // While selectedList is still null, this shows the formatted size of 0 and marks the
        // button selected.
        updateTotalSize(selectedList);
    }

    @Override
    public boolean onBackPressed() {
        // RESULT_OK is set only after a removal has been reported while this screen was open.
        if (getActivity() != null) {
            if (hasDeleted) {
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete_btn) {
            // Only requests the uninstalls; the lists change later, as onPackageMissing reports
            // each removal. The logged event carries the number of packages requested.
            if (selectedList != null) {
                int size = selectedList.size();
                for (int i = 0; i < size; i++) {
                    AppInstallInfo info = selectedList.get(i);
                    PackageUtils.uninstallPackage(context, info.packageName);
                }
                if (size > 0) {
                    String triggerUrl = "100_1_1_{count}_0".replace("{count}", String.valueOf(size));
                    StatisticsManager.getInstance().logEvent("10001", triggerUrl);
                }
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasHeader(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context and packageManager are set before initViews, which reads context for theme
        // colours, and before any load, which converts packages using both.
        context = getContext();
        packageManager = context.getPackageManager();
        View contentView = inflater.inflate(R.layout.fragment_install_apps, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onSelectionChanged(List<AppInstallInfo> selectedList) {
        this.selectedList = selectedList;
        updateTotalSize(selectedList);
    }

    @Override
    public ToolbarView createPresenter(Context context) {
        // Kept in headerBar so onActivityCreated can set its title and hide the download notice.
        headerBar = new ToolbarView(context);
        return headerBar;
    }

    @Override
    public void onPackageFound(PackageInfo info) {
        super.onPackageFound(info);
        // A new package is appended unsorted, and only once the first load has produced
        // installedList; refreshAdapter runs either way.
        if (installedList != null && info != null) {
            AppInstallInfo appInfo = AppInstallInfo.changePackageInfoToAppInstallInfo(context, info, sortType, packageManager);
            if (appInfo != null) {
                installedList.add(appInfo);
            }
        }
        refreshAdapter();
    }

    @Override
    public void onPackageMissing(String packageName) {
        super.onPackageMissing(packageName);
        // Set before the name check, so any removal callback makes back navigation return
        // RESULT_OK.
        hasDeleted = true;
        if (!TextUtils.isEmpty(packageName)) {
            if (installedList != null) {
                // Only the first entry with the package name is removed from each list; removing
                // through the iterator avoids a ConcurrentModificationException during the loop.
                for (ListIterator<AppInstallInfo> it = installedList.listIterator(); it.hasNext(); ) {
                    AppInstallInfo info = it.next();
                    if (packageName.equals(info.packageName)) {
                        LogUtils.logInfo(TAG, "删除包名：" + packageName + "成功回调");
                        it.remove();
                        break;
                    }
                }
            }

            if (selectedList != null) {
                for (ListIterator<AppInstallInfo> it = selectedList.listIterator(); it.hasNext(); ) {
                    AppInstallInfo info = it.next();
                    if (packageName.equals(info.packageName)) {
                        LogUtils.logInfo(TAG, "多个删除包名：" + packageName + "成功回调");
                        it.remove();
                        break;
                    }
                }
            }

            refreshAdapter();
        }
    }

    /**
     * Sums appSize over the given list, e.g. items of 10 and 25 give 35, which the adapter then
     * formats; the adapter must already exist.
     */
    public final void updateTotalSize(List<AppInstallInfo> selectedList) {
        long totalSize = 0;
        if (selectedList != null && selectedList.size() > 0) {
            int size = selectedList.size();
            for (int i = 0; i < size; i++) {
                AppInstallInfo info = selectedList.get(i);
                totalSize += info.appSize;
            }
        }

        String formatSize = adapter.formatSize(totalSize);

        sizeText.setText(formatSize);
        // Reads the field, not the parameter; both callers either pass that field or have just set
        // it. The button is marked selected when nothing is selected.
        if (!ListUtils.isListNotEmpty(this.selectedList)) {
            uninstallButton.setSelected(true);
        } else {
            uninstallButton.setSelected(false);
        }
    }

    /**
     * Handles only message code 100, which loadSortedAppsAsync sends, and drops messages that
     * arrive after the fragment has been collected.
     */
    public static class UninstallHandler extends NamedHandler {
        public WeakReference<UninstallFragment> fragmentRef;

        public UninstallHandler(UninstallFragment fragment) {
            super("DateHandler");
            if (fragmentRef == null) {
                fragmentRef = new WeakReference<>(fragment);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UninstallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 100:
                        // Without an adapter, the list stays in the loading state.
                        if (fragment.adapter != null) {
                            fragment.adapter.setItems(fragment.installedList);
                            fragment.adapter.notifyDataSetChanged();
                            fragment.showContent();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
