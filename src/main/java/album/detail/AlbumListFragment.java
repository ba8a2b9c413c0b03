/*
 * Shows a pull-to-refresh, load-more list of popular albums under a toolbar, fed by pages of
 * PopularAlbumsRequest. requestPage sends a request with this fragment as the callback.
 * onResponseSuccess and onResponseFailure check the request's page number, and renderPack with
 * appendAlbums either replaces albumItems with page 1 or appends a later page, then moves the page
 * field. Page 1 is requested from onNewIntent, onRetry and onRefresh, with force set only on
 * refresh, while onLoadMore asks for page + 1. AlbumDetail.AlbumInfo events arriving between
 * onCreate and onDestroy copy fresh counters into the matching list item and rebind its row if
 * visible.
 */
package album.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import app.album.adapter.AlbumHomeAdapter;
import app.album.holder.AlbumHomeViewHolder;
import app.ugc.album.request.PopularAlbumsRequest;
import app.fragment.BaseStateFragment;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.util2.DrawableFactory;
import app.util2.ListUtils;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.bean.AlbumDetail;
import com.mobile.indiapp.biz.album.bean.AlbumHomeData;
import com.mobile.indiapp.biz.album.bean.AlbumInfoPack;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import org.greenrobot.eventbus.Subscribe;

public class AlbumListFragment extends BaseStateFragment implements BaseRequest.Callback<AlbumInfoPack>, XRecyclerView.LoadingListener {
    public AlbumHomeAdapter adapter;
    public XRecyclerView listView;
    public FragmentActivity activity;
    public RequestManager imageLoader;
    /**
     * Highest page rendered so far: 0 before any response, set to 1 by a page-1 render and raised
     * by one for each appended page.
     */
    public int page = 0;
    /**
     * Last page-1 pack rendered; null means nothing was ever shown, which decides whether an empty
     * or failed page 1 replaces the screen with an empty or network-error state.
     */
    public AlbumInfoPack lastPack;
    /**
     * Items shown by the adapter; null until the first page-1 render creates it, then handed to
     * the adapter through setItems, so appends here need a notify call.
     */
    public List<Object> albumItems;

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        requestPage(false, 1);
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        super.onContentCreated(contentView, savedInstanceState);
        adapter = new AlbumHomeAdapter(activity, imageLoader);
        adapter.setMode(1);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setLoadingListener(this);
        listView.setLoadingMoreEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setBackgroundColor(getResources().getColor(R.color.list_view_bgr));
        listView.setAdapter(adapter);

        showLoading();

        ToolbarView toolbarView = (ToolbarView) getPresenter();
        toolbarView.setFirstIconDrawable(DrawableFactory.loadWrappedDrawable(activity, R.drawable.ic_back, new int[]{
                1,
                2,
        }, new int[]{
                0xFF000000,
                0xFFaaaaaa
        }));
        toolbarView.hideDownloadNotice();
        toolbarView.showOverlay();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.album_list_fragment, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onLoadMore() {
        requestPage(false, page + 1);
    }

    @Subscribe
    public void onEvent(AlbumDetail.AlbumInfo albumInfo) {
        if (albumInfo == null || ListUtils.isListEmpty(albumItems)) {
            return;
        }
        for (int i = 0; i < albumItems.size(); i++) {
            Object o = albumItems.get(i);
            // Only album rows are compared, by id; the first match is updated and the loop stops.
            if (o instanceof AlbumHomeData.AlbumInfo && ((AlbumHomeData.AlbumInfo) o).id == albumInfo.id) {
                AlbumHomeData.AlbumInfo localAlbum = (AlbumHomeData.AlbumInfo) o;
                localAlbum.commentNum = albumInfo.commentNum;
                localAlbum.likeNum = albumInfo.likeNum;
                localAlbum.viewNum = albumInfo.viewNum;
                // Adapter positions count the list's header rows, so the item index is shifted by
                // getHeadersCount: with one header, item 0 sits at position 1. A row off screen
                // gives no holder and shows the new counts when next bound.
                RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(i + listView.getHeadersCount());
                if (viewHolder != null && viewHolder instanceof AlbumHomeViewHolder) {
                    ((AlbumHomeViewHolder) viewHolder).bind(localAlbum);
                }
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        imageLoader = com.bumptech.glide.Glide.with(this);
        setHasHeader(true);
        // Paired with the unregister(this) call in onDestroy, so the registration spans the whole fragment
        // lifetime.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void onRefresh() {
        requestPage(true, 1);
    }

    public void initViews(View contentView) {
        listView = contentView.findViewById(R.id.swipe_refresh_root);
    }

    @Override
    public void onResponseSuccess(AlbumInfoPack albumInfoPack, Object requestId, boolean fromCache) {
        // Replies are dropped once the activity or fragment is gone, and any tag other than a
        // PopularAlbumsRequest is ignored.
        if (SystemUtils.isActivityAlive(activity) && SystemUtils.isFragmentAlive(this) && requestId instanceof PopularAlbumsRequest) {
            PopularAlbumsRequest request = (PopularAlbumsRequest) requestId;
            // A later page than the one shown, or any page 1, is rendered; an older or repeated
            // page is skipped. With page at 2, a late reply for page 2 is skipped, while page 3 is
            // appended and page becomes 3. The spinner is closed either way.
            if (request.page > page || request.page == 1) {
                renderPack(albumInfoPack, request.page > 1);
            }
            if (request.page > 1) {
                listView.loadMoreComplete(true);
            } else {
                listView.refreshComplete();
            }
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object requestId) {
        if (SystemUtils.isActivityAlive(activity) && SystemUtils.isFragmentAlive(this) && requestId instanceof PopularAlbumsRequest) {
            PopularAlbumsRequest request = (PopularAlbumsRequest) requestId;
            if (request.page == 1) {
                // A failed page 1 replaces the screen only when nothing was rendered before;
                // otherwise the old list stays visible.
                if (lastPack == null) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        showNetError();
                    } else {
                        showEmpty();
                    }
                }
                listView.refreshComplete();
            } else {
                listView.loadMoreComplete(false);
            }
        }
    }

    public final void requestPage(boolean force, int page) {
        // force is true only for pull-to-refresh; the call is handed to the RequestCanceller for
        // this fragment.
        Call call = PopularAlbumsRequest.create(force, this, page).send();
        RequestCanceller.from(this).bindCancel(call);
    }

    public final void renderPack(AlbumInfoPack pack, boolean loadMore) {
        // An empty pack shows the empty state only if no page 1 was ever rendered, and leaves page
        // unchanged.
        if (pack == null || ListUtils.isListEmpty(pack.albumsInfo)) {
            if (lastPack == null) {
                showEmpty();
            }
            return;
        }
        if (!TextUtils.isEmpty(pack.title)) {
            getPresenter().setTitle(pack.title);
        }
        // Only page-1 packs are kept in lastPack, so later pages never change it.
        if (!loadMore) {
            lastPack = pack;
        }
        appendAlbums(pack.albumsInfo, loadMore);
        showContent();
        // page becomes 1 after a page-1 render and grows by one per appended page, so on the
        // normal path it matches request.page: 1, then 2, then 3.
        page = loadMore ? page + 1 : 1;
    }

    public final void appendAlbums(List<AlbumHomeData.AlbumInfo> albums, boolean append) {
        for (AlbumHomeData.AlbumInfo album : albums) {
            // Every album is tagged with category 1 before it reaches the adapter.
            album.category = 1;
        }
        if (append) {
            // The insert range starts at the old size: with 20 items and 10 new ones, rows 20 to
            // 29 are announced.
            int start = albumItems.size();
            albumItems.addAll(albums);
            adapter.notifyItemRangeInserted(start, albums.size());
        } else {
            // A fresh list replaces the old one, and the adapter is given this new instance.
            albumItems = new ArrayList<>();
            albumItems.addAll(albums);
            adapter.setItems(albumItems);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        requestPage(false, 1);
    }
}
