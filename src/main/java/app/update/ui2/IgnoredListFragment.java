/*
 * Lists the ignored updates in a BaseListFragment screen with a button that clears all ignores.
 * The loader, converter and UpdateRemovableAdapter come from the create methods. The button
 * reports each listed package, clears IgnoredAppManager, empties the adapter and shows the empty
 * state. TypedPair events on the EventBus remove single rows. The fragment registers on the bus in
 * onCreate and unregisters in onDestroy. showEmpty keeps the toolbar presenter in front of the
 * empty view.
 */
package app.update.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.list.BaseListFragment;
import app.list.PageLoader;
import app.list.RecyclerDataAdapter;
import app.list.ResultConverter;
import app.update.data.IgnoredAppManager;
import app.update.list.UpdateRemovableAdapter;
import app.update.tasks.TypedPair;
import app.update.tasks.UpdateSearchHelper;
import app.update.ThemeManager;
import app.stat2.StatisticsManager;
import app.util2.ListUtils;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppUpdateBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IgnoredListFragment extends BaseListFragment<List<String>,AppUpdateBean > {
    public static IgnoredListFragment newInstance() {
        IgnoredListFragment fragment = new IgnoredListFragment();
        return fragment;
    }

    @Override
    public PageLoader createLoader() {
        // Supplies pages of package-name lists; the converter below turns them into AppUpdateBean
        // rows.
        return new UpdateSearchHelper.PackageNameListLoader();
    }

    @Override
    public ResultConverter createConverter() {
        return new UpdateSearchHelper.SortedUpdateLoader();
    }

    @Override
    public RecyclerDataAdapter<List<String>, AppUpdateBean> createAdapter() {
        // Passes the recycler view's header count to the adapter so it accounts for the header
        // rows.
        UpdateRemovableAdapter adapter = new UpdateRemovableAdapter(context, requestManager, recyclerView.getHeadersCount());
        return adapter;
    }

    @Override
    public int getExtraLayoutId() {
        // The extra layout holds the clear-all button that onContentCreated wires up.
        return R.layout.dialog_exist_layout;
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        super.onContentCreated(contentView, savedInstanceState);

        View view = extraView;
        // extraView may be null, in which case no clear-all button is wired.
        if (view != null) {
            TextView btn = view.findViewById(R.id.dialog_ok_btn);
            btn.setTextColor(ThemeManager.getInstance(context).getColor(R.attr.colorOnPrimary));
            btn.setBackground(ThemeManager.getInstance(context).getDrawable(R.attr.primaryButtonBackground));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the adapter's items before adapter.clear() runs below, and reports one
                    // statistics event per package.
                    List<String> pkgs = ((UpdateRemovableAdapter) adapter).getItems();
                    if (ListUtils.isListNotEmpty(pkgs)) {
                        for (String pkg : pkgs) {
                            StatisticsManager.getInstance().report("10001", "14_9_2_1_0",
                                    pkg, null);
                        }
                    }

                    // Clears memory and storage through the manager, then empties the visible
                    // list, so the screen does not wait for the background deletes.
                    IgnoredAppManager.getInstance().clearIgnoredApps();
                    adapter.clear();
                    showEmpty();
                }
            });
        }
    }

    public View createHeaderView() {
        return LayoutInflater.from(context).inflate(R.layout.fragment_ignored_update_list, null, false);
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the TypedPair subscriber active
        // for the fragment's whole life.
        setOverlayEnabled(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TypedPair event) {
        ((UpdateRemovableAdapter) adapter).onRemoveEvent(event);
        // When the last row is removed, the fragment switches to the empty state.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();

        // Brings the toolbar presenter above the empty view added by super.showEmpty().
        presenterView.bringToFront();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ToolbarView header = (ToolbarView) getPresenter();
        // Hides the download notice, shows the overlay, and calls getStringRes with the
        // ignore_list string on the toolbar presenter.
        header.hideDownloadNotice();
        header.showOverlay();
        header.getStringRes(R.string.ignore_list);
    }
}
