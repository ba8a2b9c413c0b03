/*
 * Lets the user tick installed apps in a four-column grid and returns the ticked ones through a
 * static SelectionCallback. onNewIntent drives the load: it takes any preselected apps from the
 * "key_selected_app" extra, reads published package names from PublishStatusStore, rebuilds
 * allApps through loadInstalledApps and installs a new AppCheckAdapter. The adapter reports each
 * tick through onCheckedChanged, which edits selectedApps and refreshes the confirm button and
 * toolbar title. Tapping confirm passes selectedApps to the callback, if one is set, and finishes
 * the host activity.
 */
package album.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import app.album.adapter.AppCheckAdapter;
import app.album.local.PublishStatusStore;
import app.detail.helper.StatusBarUtil;
import app.fragment.BaseFragment;
import app.fragment.BaseStateFragment;
import app.storage.prefs.ScreenUtils;
import app.ui.widget.BaseCardView;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ToolbarView;
import app.update.PackageManagerHelper;
import app.util2.LogUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.CheckedImageView;
import com.mobile.indiapp.biz.album.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppSelectFragment extends BaseStateFragment implements View.OnClickListener, CheckedImageView.OnCheckedChangeListener {
    public RecyclerView recyclerView;
    public Button confirmButton;
    public AppCheckAdapter adapter;
    /**
     * Apps offered in the grid; loadInstalledApps appends to it, so it is cleared before each
     * reload.
     */
    public List<AppInfo> allApps = new ArrayList<AppInfo>(10);
    /**
     * Apps currently ticked; may be replaced by the list from the intent extras, whose entries are
     * matched to installed apps by package name.
     */
    public List<AppInfo> selectedApps = new ArrayList<AppInfo>();
    /**
     * Published package names; when non-empty, only installed apps named here are offered.
     */
    public List<String> filterPackages = new ArrayList<String>();
    public RequestManager imageLoader;
    /**
     * Static, so one callback serves every instance and stays until replaced; it must be set
     * before confirm is tapped for the selection to be delivered.
     */
    public static SelectionCallback callback;


    public static BaseFragment newInstance() {
        return new AppSelectFragment();
    }


    public static void setCallback(SelectionCallback callback) {
        AppSelectFragment.callback = callback;
    }

    public final void updateConfirmButton() {
        // Confirm can be pressed only with at least one app ticked.
        if (selectedApps.size() > 0) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        updateTitle();
    }

    public final List<AppInfo> loadInstalledApps() {
        // Read once per load; it matters only when there is no published package filter.
        boolean status = PublishStatusStore.getInstance().isSyncSuccessful(getContext());
        for (PackageInfo info : PackageManagerHelper.getInstance().getPackageList()) {
            AppInfo appInfo = new AppInfo(info);

            // With a filter, an installed app is offered only if its package name is in the list,
            // and a preselected match copies its description and is ticked.
            if (filterPackages != null && filterPackages.size() > 0) {
                for (String s : filterPackages) {
                    if (appInfo.getPackageName().equals(s)) {
                        allApps.add(appInfo);
                        break;
                    }
                }

                if (selectedApps != null && selectedApps.size() > 0) {
                    for (AppInfo selectdedAppInfo : selectedApps) {
                        if (appInfo.getPackageName().equals(selectdedAppInfo.getPackageName())) {
                            appInfo.appDesc = selectdedAppInfo.appDesc;
                            appInfo.checked = true;
                            break;
                        }
                    }
                }

            } else {
                // Without a filter every installed app is offered, and preselections are restored
                // only while the sync status is not successful.
                allApps.add(appInfo);
                if (!status) {
                    if (selectedApps != null && selectedApps.size() > 0) {
                        for (AppInfo selectdedAppInfo : selectedApps) {
                            if (appInfo.getPackageName().equals(selectdedAppInfo.getPackageName())) {
                                appInfo.appDesc = selectdedAppInfo.appDesc;
                                appInfo.checked = true;
                                break;
                            }
                        }
                    }
                }
            }

        }
        // Returns the same allApps instance it filled, not a copy.
        return allApps;
    }

    public final void updateTitle() {
        ToolbarView toolbarView = (ToolbarView) getPresenter();
        if (toolbarView == null) {
            return;
        }


        // Two or more picks use the plural string and exactly one the singular, each formatted
        // with the count.
        if (selectedApps.size() > 1) {
            toolbarView.setTitle(getContext().getString(R.string.selected_multiple_count, selectedApps.size()));
        } else if (selectedApps.size() == 1) {
            toolbarView.setTitle(getContext().getString(R.string.selected_one_count, selectedApps.size()));
        } else {
            toolbarView.getStringRes(R.string.select_fra_title);
        }

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_layout, container, false);
        imageLoader = com.bumptech.glide.Glide.with(this);
        initViews(contentView);
        return contentView;
    }

    public final void initViews(View root) {
        recyclerView = findView(root, R.id.list_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        // 12 dp between cells, the same for every position and view type.
        final int spacing = ScreenUtils.dp2px(getContext(), 12.0F);
        DividerItemDecoration divider = new DividerItemDecoration(1, new DividerItemDecoration.SpacingProvider() {
            @Override
            public int getSpacing(int itemPosition, int viewType) {
                return spacing;
            }
        });
        recyclerView.addItemDecoration(divider);

        confirmButton = findView(root, R.id.confirm);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            if (callback != null) {
                callback.onAppsSelected(selectedApps);
            }
            // The activity is finished whether or not a callback is set, so without one the
            // selection goes nowhere.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Keeps the soft keyboard hidden while this screen shows.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // The extra is used only if it is a List; its elements are cast to AppInfo without a
            // check.
            if (bundle.getSerializable("key_selected_app") instanceof List) {
                selectedApps = (List<AppInfo>) bundle.getSerializable("key_selected_app");
            }
        }
        filterPackages = PublishStatusStore.getInstance().loadPublishedPackages(getContext());
        // Cleared first because loadInstalledApps appends to allApps.
        allApps.clear();
        allApps = loadInstalledApps();
        // A new adapter is built on each intent, with this fragment as its check listener.
        adapter = new AppCheckAdapter(this, imageLoader, allApps);
        recyclerView.setAdapter(adapter);
        // Sets confirm and the title to match any preselected apps.
        updateConfirmButton();
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        super.onContentCreated(contentView,savedInstanceState);
        ToolbarView toolbarView = (ToolbarView) getPresenter();
        toolbarView.hideDownloadNotice();
        toolbarView.setIconTintRes(R.drawable.app_select_icon_tint);
        toolbarView.getTitleView().setTypeface(Typeface.DEFAULT_BOLD);
        toolbarView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        toolbarView.getTitleView().setTextColor(getResources().getColor(R.color.dialog_tip));
        // The content is pushed below the status bar only when it sits in a FrameLayout.
        if (rootLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) rootLayout.getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(getContext());
        }
        rootLayout.setBackgroundResource(R.color.toolbar_bgr);
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public void onCheckedChanged(AppInfo item, boolean isChecked) {
        // A null item is logged and ignored, leaving the button and title as they were.
        if (item == null) {
            LogUtils.logVerbose("selected app onCheckedChanged:exception");
            return;
        } else {
            if (item != null) {
                if (isChecked) {
                    selectedApps.add(item);
                } else {
                    // remove drops the first element equal to item, so unticking relies on AppInfo
                    // equality.
                    selectedApps.remove(item);
                }
            }
        }
        updateConfirmButton();
    }

    /**
     * Receives the ticked apps when confirm is tapped.
     */
    public interface SelectionCallback {
        void onAppsSelected(List<AppInfo> appInfoList);
    }
}
