/*
 * Shows one category of mini games in a CustomXRecyclerView with pull-to-refresh and load-more,
 * backed by a fragment-scoped MiniGamesListViewModel created in onCreate. Factory.newInstance
 * stores the category in the arguments. onCreate hands those arguments to the view model's
 * restoreState, then passes the view model's category to the adapter. onFirstShow, onRefresh and
 * onRetry fetch with true and onLoadMore with false. The response observer then replaces or
 * appends list data, and the failure observer switches the page to empty, network error or
 * no-more. Views are found through an id-keyed cache that onDestroyView clears.
 */
package app.home.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.fragment.BaseFragment;
import app.fragment.BaseStateFragment;
import app.minigame.adapter.MiniGameListAdapter;
import app.util2.LogUtils;
import app.util2.NetworkUtils;

import com.prinerel.model.RequestFailure;
import com.prinerel.model.h5game.MiniGame;
import com.prinerel.net.ResponseEntity;
import com.prinerel.viewmodel.h5game.MiniGamesListViewModel;
import com.prinerel.widget.CustomXRecyclerView;
import com.mobile.indiapp.R;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * 持有 MiniGamesListViewModel，展示指定分类的游戏列表。
 */
public final class MiniGamesListFragment extends BaseStateFragment implements XRecyclerView.LoadingListener {

    /**
     * Static entry point; newInstance is the way this fragment receives its category.
     */
    public static final Factory FACTORY = new Factory(null);

    /**
     * Set in onCreate. Each method that reads it throws an uninitialized-property exception while
     * it is still null, so none of them may run before onCreate.
     */
    public MiniGamesListViewModel viewModel;
    /**
     * Built in the constructor from getTrackInfo(), which must return non-null at construction
     * time or the constructor throws.
     */
    public final MiniGameListAdapter adapter;
    /**
     * Lazily created id-to-View map used by findCachedViewById and emptied in onDestroyView.
     */
    public HashMap viewCache;

    public MiniGamesListFragment() {
        TrackInfo trackInfo = getTrackInfo();
        Intrinsics.checkExpressionValueIsNotNull(trackInfo, "trackInfo");
        adapter = new MiniGameListAdapter(trackInfo);
    }

    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        super.onFirstShow(savedInstanceState);
        // Loading is shown and a fetch started only while the adapter is empty, so a first show
        // with rows already present keeps them.
        if (adapter.getItemCount() <= 0) {
            showLoading();
            MiniGamesListViewModel miniGamesListViewModel = this.viewModel;
            if (miniGamesListViewModel != null) {
                // Same call as onRefresh; onLoadMore passes false instead.
                miniGamesListViewModel.fetchData(true);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            }
        }
    }
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_mini_games_list, container, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou…layout, container, false)");
        return inflate;
    }
    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        super.onContentCreated(contentView, savedInstanceState);
        // The list is set up in order: layout manager, adapter, then the loading listener that
        // sends pull and load-more gestures to onRefresh and onLoadMore.
        CustomXRecyclerView customXRecyclerView = (CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common);
        Intrinsics.checkExpressionValueIsNotNull(customXRecyclerView, "recycler_view_common");
        customXRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CustomXRecyclerView customXRecyclerView2 = (CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common);
        Intrinsics.checkExpressionValueIsNotNull(customXRecyclerView2, "recycler_view_common");
        customXRecyclerView2.setAdapter(adapter);
        ((CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common)).setLoadingListener(this);
    }
    @Override
    public void setInitialSavedState(Fragment.SavedState savedState) {
        // Any exception from restoring saved state is dropped, and the fragment starts without
        // that state.
        try {
            super.setInitialSavedState(savedState);
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOverlayEnabled(false);
        setHasHeader(true);

        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes of the same fragment.
        ViewModel byClass = ViewModelProviders.of(this).get(MiniGamesListViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(byClass, "ViewModelProviders.of(th…istViewModel::class.java)");
        viewModel = (MiniGamesListViewModel) byClass;
        MiniGamesListViewModel miniGamesListViewModel = this.viewModel;
        if (miniGamesListViewModel != null) {
            // Arguments are restored before the observers and the adapter category are set, so the
            // category read next comes from them.
            miniGamesListViewModel.restoreState(getArguments());
            observeViewModel();
            MiniGamesListViewModel miniGamesListViewModel2 = this.viewModel;
            if (miniGamesListViewModel2 != null) {
                adapter.setCategory(miniGamesListViewModel2.getCategory());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }

    public final void observeViewModel() {
        MiniGamesListViewModel miniGamesListViewModel = this.viewModel;
        if (miniGamesListViewModel != null) {
            // Observers use the fragment as lifecycle owner, so they receive values only while the
            // fragment is at least started, and they are removed when it is destroyed.
            miniGamesListViewModel.getResponse().observe(this, new Observer<ResponseEntity<List<? extends MiniGame>>>() {
                    @Override
                    public final void onChanged(ResponseEntity<List<? extends MiniGame>> responseEntity) {
                        try {
                            // Data marked fromCache replaces the whole list and ends the refresh;
                            // other data is appended page by page.
                            if (responseEntity.fromCache) {
                                MiniGameListAdapter refreshAdapter = adapterOf(MiniGamesListFragment.this);
                                List list = responseEntity.data;
                                if (list != null) {
                                    refreshAdapter.replaceData(list);
                                   ((CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common)).refreshComplete();
                                    showContent();
                                    return;
                                }
                                // Null data throws here, and the catch below only logs it, so the
                                // list and page state stay unchanged.
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            List list2 = responseEntity.data;
                            if (list2 != null) {
                                // An empty page tells the list there is no more to load, yet the
                                // content state is still shown.
                                if (list2.isEmpty()) {
                                    ((CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common)).showNoMore();
                                } else {
                                    MiniGameListAdapter loadMoreAdapter = adapterOf(MiniGamesListFragment.this);
                                    List list3 = responseEntity.data;
                                    if (list3 != null) {
                                        // A non-empty page is appended and the load-more footer is
                                        // completed with true.
                                        loadMoreAdapter.addData(list3);
                                       ((CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common)).loadMoreComplete(true);
                                    } else {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                }
                                showContent();
                                return;
                            }
                            Intrinsics.throwNpe();
                            throw null;
                        } catch (Exception e) {
                            // Exceptions, including the throwNpe calls above, are logged under
                            // BaseFragment.TAG and not rethrown.
                            LogUtils.logInfo(BaseFragment.TAG, e);
                        }
                    }
                });
                MiniGamesListViewModel miniGamesListViewModel2 = this.viewModel;
                if (miniGamesListViewModel2 != null) {
                    miniGamesListViewModel2.getFailure().observe(this, new Observer<RequestFailure>() {
                            @Override
                            public final void onChanged(RequestFailure requestFailure) {
                                try {
                                    // A refresh failure shows the empty page when a network is
                                    // available and the network-error page otherwise. A load-more
                                    // failure with code 0 means no more data, and any other code
                                    // completes load-more with false.
                                    if (requestFailure.isRefresh()) {
                                        if (NetworkUtils.isNetworkAvailable(NineAppsApplication.getAppContext())) {
                                            showEmpty();
                                        } else {
                                            showNetError();
                                        }
                                    } else if (requestFailure.getCode() == 0) {
                                        ((CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common)).showNoMore();
                                    } else {
                                       ((CustomXRecyclerView) findCachedViewById(R.id.recycler_view_common)).loadMoreComplete(false);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logInfo(BaseFragment.TAG, e);
                                }
                            }
                        });
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            }

    /**
     * Static accessor the observer uses to reach the adapter field.
     */
    public static final MiniGameListAdapter adapterOf(MiniGamesListFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public void onLoadMore() {
        MiniGamesListViewModel miniGamesListViewModel = this.viewModel;
        if (miniGamesListViewModel != null) {
            // Reached from the list's load-more through the listener set in onContentCreated;
            // results arrive through the response observer.
            miniGamesListViewModel.fetchData(false);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }


    @Override
    public void onRetry() {
        // Retry from the error or empty page reuses the refresh path.
        super.onRetry();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        MiniGamesListViewModel miniGamesListViewModel = this.viewModel;
        if (miniGamesListViewModel != null) {
            miniGamesListViewModel.fetchData(true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }

    @Override
    public void onInVisible(Bundle savedInstanceState) {
        // When the page becomes invisible, the adapter's reportShown is called with the view
        // model's category.
        super.onInVisible(savedInstanceState);
        MiniGamesListViewModel miniGamesListViewModel = this.viewModel;
        if (miniGamesListViewModel != null) {
            adapter.reportShown(miniGamesListViewModel.getCategory());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }

    public void clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Example: the first call for recycler_view_common misses the map, searches getView() and
     * stores the result, and later calls return the stored view. With no root view it returns null
     * and stores nothing. A null lookup result is stored but retried on the next call, because get
     * returns null.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            hashMap.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing drops views of the destroyed hierarchy, so a recreated view is searched afresh.
        clearFindViewByIdCache();
    }

    public static final class Factory {
        public Factory() {
        }

        public final MiniGamesListFragment newInstance(String category) {
            Intrinsics.checkParameterIsNotNull(category, "category");
            // The category travels in the arguments bundle under the key "category", which the
            // framework keeps when it recreates the fragment.
            MiniGamesListFragment miniGamesListFragment = new MiniGamesListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            miniGamesListFragment.setArguments(bundle);
            return miniGamesListFragment;
        }

        /**
         * Delegating constructor used by FACTORY with a null marker.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
