/*
 * Shows a three-column grid of apps for one category, backed by CategoryAppsViewModel. The
 * companion factory packs type, id and name into the arguments, and onCreate unpacks them and
 * obtains Glide and the view model. onContentCreated builds the adapter, starts observing the view
 * model's app list and shows the loading state. onFirstShow, onRefresh and onLoadMore all go
 * through loadData, and each emitted list reaches the observer, which replaces or extends the
 * shared apps list depending on page. Reading recyclerView, adapter, requestManager or viewModel
 * while still null throws an uninitialized-property exception.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.list.RelatedAppAdapter;
import app.track.TrackHelper;
import app.util2.LogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.prinerel.viewmodel.category.CategoryAppsViewModel;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.category.bean.CategoryItem;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class CategoryAppsFragment extends BaseStateFragment implements XRecyclerView.LoadingListener {

    /**
     * Entry point for newInstance. The arguments it writes use the same keys that onCreate reads
     * back.
     */
    public static final Companion FACTORY = new Companion();
    public HashMap _$_findViewCache;
    /**
     * When the arguments or keys are absent, type and categoryName default to empty strings and
     * categoryId to 0.
     */
    public String type = "";
    public RelatedAppAdapter adapter;
    public RequestManager requestManager;
    public int categoryId;
    public XRecyclerView recyclerView;
    public CategoryAppsViewModel viewModel;
    public String categoryName = "";
    /**
     * A value of 1 means the next emitted list replaces apps. onLoadMore increments it and
     * onRefresh resets it; it is not passed to the view model.
     */
    public int page = 1;
    public List<AppDetails> apps = new ArrayList<>();

    /**
     * Builds the tracking key handed to TrackHelper.getF. A is 3 for soft and 4 otherwise, B is
     * the category id, and C is the name without underscores or spaces. For example, type game, id
     * 12 and name "Action Games" give 200_4_12_ActionGames.
     */
    public final String buildStatF() {
        String statF = TrackHelper.getF(
                "200_{A}_{B}_{C}"
                        .replace("{A}", (type.equals("soft") ? "3" : "4"))
                        .replace("{B}", String.valueOf(categoryId))
                        .replace("{C}", categoryName.replace("_", "").replace(" ", "")));
        return statF;
    }

    /**
     * Requests by categoryId only, and throws if called before onCreate has set the view model.
     */
    public final void loadData() {
        CategoryAppsViewModel categoryAppsViewModel = this.viewModel;
        if (categoryAppsViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        } else {
            categoryAppsViewModel.fetchAppList(this.categoryId);
        }
    }

    public final void observeData() {
        CategoryAppsViewModel categoryAppsViewModel = this.viewModel;
        if (categoryAppsViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        } else {
            // Observed with the view lifecycle owner, so the observer is tied to the current view
            // and is registered again on each onContentCreated.
            categoryAppsViewModel.getAppList().observe(getViewLifecycleOwner(), new Observer<List<? extends AppDetails>>() {
                @Override
                public final void onChanged(List<? extends AppDetails> it) {
                    // On page 1 the old rows are dropped and the content state is shown before the
                    // new list is applied, so a refresh replaces the rows rather than duplicating
                    // them.
                    if (CategoryAppsFragment.this.page == 1) {
                        CategoryAppsFragment.this.apps.clear();
                        CategoryAppsFragment.this.showContent();
                    }

                    // A null emission throws here instead of being treated as empty.
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    // Non-empty result: append it, hand the whole accumulated list to the adapter
                    // and allow more loading.
                    if (((Collection) it).isEmpty() ^ true) {
                        CategoryAppsFragment.this.apps.addAll(it);
                        RelatedAppAdapter appAdapter = CategoryAppsFragment.this.adapter;
                        if (appAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                            throw null;
                        }

                        appAdapter.setItems(CategoryAppsFragment.this.apps);
                        CategoryAppsFragment.this.requireRecyclerView().setHasMore(true);
                    } else {
                        // Empty result: show the empty state when nothing has been loaded at all,
                        // otherwise mark the end of the data.
                        if (CategoryAppsFragment.this.apps.isEmpty()) {
                            CategoryAppsFragment.this.showEmpty();
                        } else {
                            CategoryAppsFragment.this.requireRecyclerView().noMoreData();
                        }
                    }

                    // Runs for every emission, so the refresh indicator is always stopped.
                    CategoryAppsFragment.this.requireRecyclerView().refreshComplete();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before loading so that the resulting emission is appended instead of
        // replacing the list.
        ++page;
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        LogUtils.logVerbose("onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value;
        // Each argument is read on its own, falling back to the defaults when there is no bundle
        // or the key is missing; getInt gives 0 for a missing id.
        if (getArguments() != null) {
            Bundle typeArgs = this.getArguments();
            value = typeArgs.getString("type");
        } else {
            value = null;
        }
        if (value == null) {
            value = "";
        }

        type = value;
        if (this.getArguments() != null) {
            Bundle idArgs = this.getArguments();
            categoryId = idArgs.getInt("id");
        } else {
            categoryId = 0;
        }
        if (this.getArguments() != null) {
            Bundle nameArgs = this.getArguments();
            value = nameArgs.getString("name");
        } else {
            value = null;
        }
        if (value == null) {
            value = "";
        }

        categoryName = value;
        RequestManager manager = Glide.with(this);
        Intrinsics.checkExpressionValueIsNotNull(manager, "Glide.with(this)");
        requestManager = manager;
        // Scoped to this fragment through ViewModelProviders, so repeated lookups for the same
        // fragment return the same view model and its observed list.
        ViewModel model = ViewModelProviders.of(this).get(CategoryAppsViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th…ppsViewModel::class.java)");
        viewModel = (CategoryAppsViewModel) model;
        // Turns the overlay off and enables the header on the base class before the content is
        // built.
        this.setOverlayEnabled(false);
        this.setHasHeader(true);
        LogUtils.logVerbose("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logVerbose("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.logVerbose("onDetach");
    }

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        View found = view.findViewById(R.id.apps_recycler_view);
        Intrinsics.checkExpressionValueIsNotNull(found,
                                                    "view.findViewById(R.id.apps_recycler_view)");
        recyclerView = (XRecyclerView) found;
        XRecyclerView listView = recyclerView;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
            throw null;
        } else {
            listView.setLoadingListener(this);
            RecyclerView layoutTarget = recyclerView;
            if (layoutTarget == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                throw null;
            } else {
                // Lays the apps out three per row.
                layoutTarget.setLayoutManager(new GridLayoutManager(activity, 3));
                String appType = type;
                RequestManager manager = requestManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mRequestManager");
                    throw null;
                } else {
                    // buildStatF needs type, categoryId and categoryName, so this depends on
                    // onCreate having already run.
                    String statF = buildStatF();
                    TrackInfo trackInfo = this.getTrackInfo();
                    Intrinsics.checkExpressionValueIsNotNull(trackInfo, "trackInfo");
                    adapter = new RelatedAppAdapter(appType, manager, statF, trackInfo);
                    XRecyclerView adapterTarget = recyclerView;
                    if (adapterTarget == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                        throw null;
                    } else {
                        RelatedAppAdapter appAdapter = adapter;
                        if (appAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                            throw null;
                        } else {
                            adapterTarget.setAdapter(appAdapter);
                            // Observation starts only after the adapter is attached, because the
                            // observer writes into it.
                            this.observeData();
                            this.showLoading();
                        }
                    }
                }
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View contentView = inflater.inflate(R.layout.fragment_category_apps, container, false);
        Intrinsics.checkExpressionValueIsNotNull(contentView, "inflater.inflate(R.layou…layout, container, false)");
        return contentView;
    }

    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        super.onFirstShow(savedInstanceState);
        this.loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    /**
     * Returns the list view, or throws the uninitialized-property exception when it is still null.
     */
    private final XRecyclerView requireRecyclerView() {
        XRecyclerView view = recyclerView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = _$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears _$_findViewCache when the view is destroyed; when the map is still null the clear
        // is skipped.
        _$_clearFindViewByIdCache();
    }

    public static final class Companion {
        /**
         * Both arguments must be non-null. category.id and category.name are copied into the
         * bundle under the keys id and name.
         */
        public final CategoryAppsFragment newInstance(String type, CategoryItem category) {
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intrinsics.checkParameterIsNotNull(category, "category");
            Bundle args = new Bundle();
            args.putString("type", type);
            args.putInt("id", category.id);
            args.putString("name", category.name);
            CategoryAppsFragment fragment = new CategoryAppsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Companion() {
        }

        /**
         * Delegates to the no-argument constructor and ignores the marker argument.
         */
        public
        Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
