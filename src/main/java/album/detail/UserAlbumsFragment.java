/*
 * Shows the current user's profile header and their albums, server pages of twelve mixed with
 * locally saved drafts. requestAlbums sends a UserAlbumsRequest for the page field with the
 * session id and uid of the stored profile, which createContentView loads before initViews.
 * onResponseSuccess refreshes the profile stats on page 1, clears or extends albums, and on page 1
 * calls loadLocalAlbums to put drafts in front; onResponseFailure still shows drafts on page 1 and
 * steps page back after a failed later page. AppAlbum events received between onContentCreated and
 * onDestroyView merge new or edited albums, and an extra list header stands in for an empty list.
 */
package album.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.util.Pair;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.album.adapter.AlbumListAdapter;
import app.album.local.DraftStore;
import app.album.local.UserProfileStore;
import app.ugc.album.request.UserAlbumsRequest;
import app.fragment.BaseStateFragment;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.ui.widget.BaseCardView;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ToolbarView;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import org.greenrobot.eventbus.Subscribe;

public class UserAlbumsFragment extends BaseStateFragment implements View.OnClickListener, BaseRequest.Callback<Pair<UserProfile, List<AppAlbum>>>, XRecyclerView.LoadingListener {
    public XRecyclerView listView;
    /**
     * Page to request next; starts at 1, onRefresh resets it, onLoadMore raises it before sending.
     */
    public int page = 1;
    public Button createButton;
    public List<AppAlbum> albums = new ArrayList<>();
    public ImageView avatarView;
    public TextView nicknameView;
    public UserProfile userProfile;
    public RequestManager imageLoader;
    public AlbumListAdapter albumAdapter;

    /**
     * Like count from the profile, written by bindUserStats.
     */
    public TextView likeCountView;

    /**
     * 作品被观看的总次数数。
     */
    public TextView viewCountView;

    /**
     * 收到评论的数数。
     */
    public TextView commentCountView;
    /**
     * Tracks whether emptyFooter is in the list, so it is added and removed at most once each.
     */
    public boolean footerShown = false;
    public View emptyFooter;

    /**
     * Drafts currently merged into albums, kept so they can be taken out again before the next
     * reload.
     */
    public List<AppAlbum> localAlbums = new ArrayList<>();

    @Override
    public void onRetry() {
        // Retries with whatever page is current.
        requestAlbums();
        // The loading state is shown after the request is sent; the response replaces it.
        showLoading();
    }

    public static UserAlbumsFragment newInstance() {
        return new UserAlbumsFragment();
    }

    public final void requestAlbums() {
        // Asks for 12 albums per page; userProfile must already be loaded by createContentView.
        Call call = UserAlbumsRequest.create(userProfile.getSessionId(), userProfile.getUid(),
                page, 12, this).send();
        RequestCanceller.from(this).bindCancel(call);
    }

    public void showEmptyState() {
        createButton.setVisibility(View.GONE);
        listView.setLoadingMoreEnabled(false);
        if (!footerShown) {
            // The empty view is added as an extra list header after the profile header and offers
            // the same create action as createButton.
            emptyFooter = View.inflate(getContext(), R.layout.app_album_empty_footer, null);
            emptyFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            emptyFooter.findViewById(R.id.empty_album).setOnClickListener(this);
            listView.addHeaderView(emptyFooter);
            createButton.setVisibility(View.GONE);
            footerShown = true;
        }
    }

    public void hideEmptyState() {
        // Turns load-more back on, which showEmptyState switched off.
        createButton.setVisibility(View.VISIBLE);
        listView.setLoadingMoreEnabled(true);
        if (footerShown) {
            listView.removeHeaderView(emptyFooter);
            footerShown = false;
        }
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        super.onContentCreated(contentView, savedInstanceState);
        // Paired with the unregister(this) call in onDestroyView.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        ((ToolbarView) getPresenter()).hideDownloadNotice();
        showLoading();
        requestAlbums();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_user_albums, container, false);
        imageLoader = com.bumptech.glide.Glide.with(this);
        userProfile = UserProfileStore.getInstance().getProfile(getContext());
        initViews(contentView);
        return contentView;
    }

    public final void loadLocalAlbums(boolean force) {
        // Old drafts are removed first, so repeated reloads do not add them twice; removal matches
        // by AppAlbum equality.
        albums.removeAll(localAlbums);
        localAlbums.clear();
        List<AppAlbum> albumList = DraftStore.getInstance().loadDrafts(getContext());
        if (albumList != null) {
            localAlbums.addAll(albumList);
        }
        // Drafts go back at the top only on page 1 or when forced; otherwise they stay out of
        // albums until the next such call.
        if (page == 1 || force) {
            albums.addAll(0, localAlbums);
        }
    }

    @Subscribe
    public void handleNewAlbum(AppAlbum newAlbum) {
        if (newAlbum != null) {
            // A published album not yet in the list goes to the top; one already present is
            // updated in place through replace, found by id. A draft only triggers the draft
            // reload below.
            if (!newAlbum.isDraft && !albums.contains(newAlbum)) {
                albums.add(0, newAlbum);
            } else if (!newAlbum.isDraft) {
                for (AppAlbum a : albums) {
                    if (a.id == newAlbum.id) {
                        a.replace(newAlbum);
                        break;
                    }
                }
            }
            // Forced so drafts are put back at the top whatever page has been reached.
            loadLocalAlbums(true);
            albumAdapter.setData(albums);
            hideEmptyState();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_album:
            case R.id.create_album:
                Bundle bundle = new Bundle();
                // Both the empty-view button and the create button open AlbumCommonActivity with
                // this type.
                bundle.putInt("key_type", AlbumCommonActivity.ALBUM_INFO_INFO);
                AlbumCommonActivity.start(UserAlbumsFragment.this.getContext(), bundle);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResponseFailure(Exception e, Object tag) {

        if (!SystemUtils.isActivityAlive(getActivity())) {
            return;
        }
        // With nothing to show on page 1 the empty state replaces the list; otherwise both
        // spinners are closed and the list stays.
        if (page == 1 && albums.size() == 0) {
            listView.refreshComplete();
            showEmpty();
        } else {
            listView.loadMoreComplete(false);
            listView.refreshComplete();
        }
        // Drafts are still shown when the first page fails.
        if (page == 1) {
            loadLocalAlbums(true);
            albumAdapter.setData(albums);
        }
        // Undoes the increment from onLoadMore, so the next load-more asks for the same page: a
        // failed page 3 leaves page at 2, and the next scroll requests 3 again.
        if (page > 1) {
            page--;
        }

    }

    @Override
    public void onRefresh() {
        page = 1;
        requestAlbums();
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    public final void initViews(View contentView) {

        listView = findView(contentView, R.id.list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        View headerView = View.inflate(getContext(), R.layout.app_video_user_info_layout, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerView);
        avatarView = headerView.findViewById(R.id.user_avatar);
        nicknameView = headerView.findViewById(R.id.user_nickname);

        createButton = findView(contentView, R.id.create_album);
        createButton.setOnClickListener(this);

        likeCountView = headerView.findViewById(R.id.tv_like);
        viewCountView = headerView.findViewById(R.id.tv_view);
        commentCountView = headerView.findViewById(R.id.tv_comment);

        bindUserStats();
        // The avatar shows a small placeholder until the image loads.
        imageLoader.asDrawable().load(userProfile.getAvatarUrl()).apply(RequestOptions.placeholderOf(R.drawable.ic_avatar_small)).into(avatarView);
        nicknameView.setText(userProfile.getNickname());

        listView.setLoadingListener(this);
        listView.setLoadingMoreEnabled(true);
        final int spacing = (int) getResources().getDimension(R.dimen.dimen_12);
        // Spacing of 12dp is drawn only after items of view type 1.
        listView.addItemDecoration(new DividerItemDecoration(getResources().getColor(R.color.items_bg_color), 8, new DividerItemDecoration.SpacingProvider() {
            @Override
            public int getSpacing(int itemPosition, int viewType) {
                return viewType == 1 ? spacing : 0;
            }
        }));
        albumAdapter = new AlbumListAdapter(this, imageLoader);
        listView.setAdapter(albumAdapter);
        setHasHeader(true);
    }

    public final void bindUserStats() {
        likeCountView.setText(String.valueOf(userProfile.getLikeNum()));
        viewCountView.setText(String.valueOf(userProfile.getViewNum()));
        commentCountView.setText(String.valueOf(userProfile.getCommentNum()));
    }

    @Override
    public void onResponseSuccess(Pair<UserProfile, List<AppAlbum>> data, Object tag, boolean fromCache) {
        if (!SystemUtils.isActivityAlive(getActivity())) {
            return;
        }
        // Page 1 comes from a refresh or the first load, so its profile part refreshes the header
        // stats.
        if (1 == page) {
            listView.refreshComplete();
            if (data != null && data.first != null) {
                userProfile = data.first;
                bindUserStats();
            }
        } else {
            listView.loadMoreComplete(true);
        }

        if (data != null && data.first != null && data.second != null) {
            // An empty server page stops further load-more, and albums keep their earlier
            // contents.
            if (data.second.isEmpty()) {
                listView.noMoreLoading();
            } else {
                // A new page 1 replaces earlier server albums; later pages append.
                if (page == 1)
                    albums.clear();
                albums.addAll(data.second);
            }

        }
        if (1 == page) {
            // Not forced, but page is 1 here, so drafts are prepended.
            loadLocalAlbums(false);
        }
        // Any server album or draft shows the list; none shows the empty header view.
        if (albums != null && albums.size() > 0) {
            albumAdapter.setData(albums);
            hideEmptyState();
            showContent();
        } else {
            showContent();
            showEmptyState();
        }

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onResponseFailure steps it back if the page fails.
        page++;
        requestAlbums();
    }

}
