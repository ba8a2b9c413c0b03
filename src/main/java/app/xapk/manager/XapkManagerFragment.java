/*
 * Shows the XAPK entries from the view model in a list under a toolbar header, using the base
 * fragment's loading, empty and content states. createPresenter builds the header; onViewCreated
 * then sets up the list, shows loading and starts the scan. XApksViewModel is scoped to this
 * fragment, and each change of its XAPK LiveData either replaces the adapter data or switches to
 * the empty state. initRecyclerView must run before loadXapks because the observer uses the
 * adapter and throws if it is unset.
 */
package app.xapk.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseAppFragment;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

import com.prinerel.adapter.xapk.XapkManagerAdapter;
import com.prinerel.model.xapk.Xapk;
import com.prinerel.viewmodel.xapk.XApksViewModel;
import com.gamefun.apk2v.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class XapkManagerFragment extends BaseAppFragment {
    /**
     * Created in initRecyclerView and filled by the LiveData observer.
     */
    public XapkManagerAdapter adapter;
    public XApksViewModel viewModel;

    /**
     * Set only by createPresenter; initRecyclerView throws if it is still null.
     */
    public ToolbarView childHeaderBar;
    public HashMap _$_findViewCache;

    public final void initRecyclerView() {
        ToolbarView toolbarView = this.childHeaderBar;
        if (toolbarView != null) {
            toolbarView.getStringRes(R.string.xapk_manager);
            ToolbarView toolbarView2 = this.childHeaderBar;
            if (toolbarView2 != null) {
                toolbarView2.hideDownloadNotice();
                AppCompatActivity appCompatActivity = this.activity;
                Intrinsics.checkNotNullExpressionValue(appCompatActivity, "mActivity");
                this.adapter = new XapkManagerAdapter(appCompatActivity);
                // Views come from the find cache, which looks them up in this fragment's root
                // view.
                RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recycler_view);
                Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_view");
                recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
                RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.recycler_view);
                Intrinsics.checkNotNullExpressionValue(recyclerView2, "recycler_view");
                XapkManagerAdapter xapkManagerAdapter = this.adapter;
                if (xapkManagerAdapter != null) {
                    recyclerView2.setAdapter(xapkManagerAdapter);
                    // The empty state uses the XAPK-specific icon and message from
                    // EmptyResultProvider.
                    setResources(new EmptyResultProvider());
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mChildHeaderBar");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mChildHeaderBar");
        throw null;
    }

    public final void loadXapks() {
        // ViewModelProviders.of(this) scopes the model to this fragment, so calls during its
        // lifetime get the same instance.
        ViewModel viewModel = ViewModelProviders.of(this).get(XApksViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(th…pksViewModel::class.java)");
        this.viewModel = (XApksViewModel) viewModel;
        XApksViewModel xApksViewModel = this.viewModel;
        if (xApksViewModel != null) {
            // The observer is registered before scanXapks is called, and delivery follows this
            // fragment's lifecycle.
            xApksViewModel.getXapks().observe(this, new Observer<List<Xapk>>() {
                @Override
                public final void onChanged(List<Xapk> list) {
                    // A null or empty list shows the empty state, hides the retry button and
                    // brings the header view to the front so it is drawn above the state views.
                    if (list == null || list.isEmpty()) {
                        XapkManagerFragment.this.showEmpty();
                        Button retryButton = XapkManagerFragment.this.stateButton;
                        Intrinsics.checkNotNullExpressionValue(retryButton, "mResultRetryBtn");
                        retryButton.setVisibility(View.GONE);
                        BaseCardView headerBar = XapkManagerFragment.this.getPresenter();
                        Intrinsics.checkNotNullExpressionValue(headerBar, "headerBar");
                        headerBar.getView().bringToFront();
                        return;
                    }
                    XapkManagerAdapter xapkManagerAdapter = XapkManagerFragment.this.adapter;
                    if (xapkManagerAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                        throw null;
                    }
                    Intrinsics.checkNotNullExpressionValue(list, "it");
                    // A non-empty list replaces the adapter's data before switching to content.
                    xapkManagerAdapter.setDataList(list);
                    XapkManagerFragment.this.showContent();
                }
            });
            XApksViewModel xApksViewModel2 = this.viewModel;
            if (xApksViewModel2 != null) {
                // scanXapks is called only after the observer is in place.
                xApksViewModel2.scanXapks();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasHeader(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Order: the adapter must exist before loadXapks, since the observer throws when it is
        // missing; loading shows until the first list arrives.
        initRecyclerView();
        showLoading();
        loadXapks();
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        this.childHeaderBar = new ToolbarView(getActivity());
        ToolbarView toolbarView = this.childHeaderBar;
        if (toolbarView != null) {
            // The header is created on each call and stored for initRecyclerView to configure.
            toolbarView.setDismissed(true);
            ToolbarView toolbarView2 = this.childHeaderBar;
            if (toolbarView2 != null) {
                return toolbarView2;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mChildHeaderBar");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mChildHeaderBar");
        throw null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(container, "container");
        // Inflated without attaching to container; the view is returned for the caller to place.
        View view = inflater.inflate(R.layout.fragment_xapk_manager, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…k_scan, container, false)");
        return view;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks each id up once in the root view and caches it; with no root view it returns null
     * without caching. A null lookup result is stored but treated as a miss, so it is looked up
     * again next time.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache with the view keeps a recreated view from receiving views of the
        // destroyed one.
        _$_clearFindViewByIdCache();
    }
}
