/*
 * Shows one album: a header with the author, title, description and counts, then a list of the
 * album's apps followed by its comments, with buttons to like it, comment on it, download all its
 * apps, or edit it. onNewIntent resolves the album id and sends AlbumDetailRequest. Every request
 * reports back to onResponseSuccess or onResponseFailure, which dispatch on the data or request
 * type. bindAlbumDetail fills the header and app list and then asks for comment page 1, and
 * onLoadMore fetches later pages. albumItems is shared with the adapter and grown in place, and
 * the counts in albumDetail are edited locally after likes, comments and views.
 */
package album.detail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gamefun.apk2v.R;
import app.drawable.GradientBackgroundDrawable;
import app.album.AlbumActionBar;
import app.album.CommentDialog;
import app.album.TimeUtils;
import app.album.adapter.AlbumDetailAdapter;
import app.album.local.PendingIdSet;
import app.album.local.UserProfileStore;
import app.fragment.BaseStateFragment;
import app.net.BaseRequest;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.ListUtils;
import app.ugc.album.request.AlbumCommentsRequest;
import app.ugc.album.request.AlbumDetailRequest;
import app.ugc.album.request.LikeAlbumRequest;
import app.ugc.album.request.PostCommentRequest;
import app.dialog2.ConfirmDialog;
import app.update.GpProxyDownloader;
import app.update.PackageManagerHelper;
import app.update.StatusBarUtils;
import app.util2.DisplayUtil;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;
import link.router.LinkIntents;

import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.bean.AlbumComments;
import com.mobile.indiapp.biz.album.bean.AlbumDetail;
import com.mobile.indiapp.biz.album.bean.AlbumDetailItem;
import com.mobile.indiapp.biz.album.bean.AlbumDetailPublish;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.PostCommentResult;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.utils.StringUtils;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the callback for every request it sends, the load-more listener of the list, the
 * click listener of the four action buttons, and the submit listener of the comment dialog.
 */
public class AlbumDetailFragment extends BaseStateFragment implements BaseRequest.Callback, XRecyclerView.LoadingListener, View.OnClickListener, CommentDialog.OnSubmitListener {

    /**
     * Set in bindHeader when the logged-in user's uid equals the author's uid; it decides whether
     * the edit or the share container is shown.
     */
    private boolean owner;

    /**
     * Comes from onNewIntent; while it is zero or negative no detail request is sent. It is also
     * substituted into every statistics position string.
     */
    private int albumId;

    public static AlbumDetailFragment newInstance() {
        return new AlbumDetailFragment();
    }

    private TextView titleView;
    private TextView descriptionView;
    private XRecyclerView recyclerView;

    private View headerView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView timeView;
    private ImageView likeIcon;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView viewCountView;
    private TextView verifiedView;

    private View likeButton;
    private View shareButton;
    private View downloadAllButton;
    private View editButton;

    /**
     * Bound to the app bar layout in bindViews; it receives the scroll fraction from the list's
     * scroll listener and the album info once the detail loads.
     */
    private AlbumActionBar headerController;

    /**
     * Handed to the adapter with setItems and then appended to in place with
     * notifyItemRangeInserted, so the adapter must keep holding this same list. It stays null
     * until an app list or a comment page arrives.
     */
    private List<AlbumDetailItem> albumItems;

    /**
     * The last detail response whose code was 200. Like, comment and view counts in its albumInfo
     * are rewritten locally, and onDestroy posts that albumInfo.
     */
    private AlbumDetail albumDetail;

    /**
     * Captured in onCreate; views and requests built later depend on it being set first.
     */
    FragmentActivity activity;
    private RequestManager imageLoader;

    AlbumDetailAdapter adapter;

    /**
     * The like state as currently shown. It is set from the server in bindHeader and flipped only
     * when a like request returns 200.
     */
    private boolean liked;

    /**
     * Highest comment page that returned at least one comment; it stays 0 until one does, so the
     * first load-more asks for page 1.
     */
    private int commentPage = 0;

    @Override
    public void onClick(final View v) {
        // Each handled button is disabled for 1.5 seconds after a successful action so a double
        // tap cannot send two requests.
        switch (v.getId()) {
            case R.id.download_all:
                showDownloadAllDialog();
                disableTemporarily(v);
                break;
            case R.id.like:
                // Liking needs a stored profile because the request carries its session id;
                // without one the login dialog opens instead.
                if (UserProfileStore.getInstance().hasProfile(activity)) {
                    toggleLike();
                    disableTemporarily(v);
                } else {
                    openLoginPage();
                }
                // Reported whether or not the user is logged in. {ID} is replaced by the album id,
                // so album 42 gives "191_3_2_1_42".
                StatisticsManager.getInstance().reportEvent("10001", "191_3_2_1_{ID}".replace("{ID}",String.valueOf(albumId)));
                break;
            case R.id.edit:

                // Opens the edit screen with request code 111. A RESULT_OK from it reaches
                // onActivityResult, which reloads the detail.
                AppAlbum appAlbum = new AppAlbum();
                appAlbum.id = albumId;
                Bundle data = new Bundle();
                data.putInt("key_type", AlbumCommonActivity.TYPE_EDIT_ALBUM);
                data.putInt("mode_type", 102);
                data.putParcelable("app_album", appAlbum);
                AlbumCommonActivity.startForResult(AlbumDetailFragment.this, data, 111);

                disableTemporarily(v);
                break;
            case R.id.share:
                // This button opens the comment dialog for the album; the typed text comes back
                // through onSubmit.
                if (UserProfileStore.getInstance().hasProfile(activity)) {
                    CommentDialog.display(activity,AlbumDetailFragment.this,albumId);
                    disableTemporarily(v);
                } else {
                    openLoginPage();
                }
                StatisticsManager.getInstance().reportEvent("10001", "191_3_2_2_{ID}".replace("{ID}",String.valueOf(albumId)));
                break;
        }
    }

    /**
     * Sends -1 when already liked and +1 otherwise, but leaves liked untouched. The state flips
     * only in onResponseSuccess on code 200, so a failed request keeps the icon as it was. It is
     * reached only after onClick has checked that a profile exists.
     */
    private void toggleLike() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            String sessionId = UserProfileStore.getInstance().getProfile(activity).getSessionId();
            // +1 likes the album, -1 withdraws the like
            int likeAction = liked?-1:1;
            LikeAlbumRequest.create(this,albumId,sessionId,likeAction).send();
        }else{
            Toast.makeText(activity,R.string.network_error_toast_string,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the comment with the current session. On success onResponseSuccess reads the content
     * back from the request and appends it through appendNewComment.
     */
    @Override
    public void onSubmit(String content) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            String sessionId = UserProfileStore.getInstance().getProfile(activity).getSessionId();
            PostCommentRequest.create(this,albumId,sessionId,content).send();
        }else{
            Toast.makeText(activity,R.string.network_error_toast_string,Toast.LENGTH_SHORT).show();
        }

    }

    private void openLoginPage() {
        LoginDialog.showLoginDialog(activity);
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    /**
     * Left empty because pull-to-refresh is turned off in bindViews.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Requests the page after the last one that had comments. A response for an older or repeated
     * page is dropped in onResponseSuccess.
     */
    @Override
    public void onLoadMore() {
        loadCommentPage(commentPage+1);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View content = inflater.inflate(R.layout.fg_album_detail_layout,null);

        bindViews(content);

        return content;
    }

    /**
     * The adapter is created here, after createContentView has bound the list, and the loading
     * state lasts until the detail request answers.
     */
    @Override
    public void onContentCreated(View rootView, Bundle state) {
        super.onContentCreated(rootView, state);

        adapter = new AlbumDetailAdapter(activity,imageLoader);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (headerView==null||headerView.getLayoutParams()==null) {
                    return;
                }

                // The header scrolls with the list, so its y turns negative as it moves up. The
                // distance is clamped to the bar height to get a fraction from 0 to 1. With a 200
                // px bar, a 50 px scroll gives 0.25 and a 300 px scroll gives 1.0.
                int top = (int) Math.abs(headerView.getY());
                int viewHeight = headerController.getViewHeight();
                // Skipped while the bar has no height yet, which avoids dividing by zero.
                if (viewHeight > 0) {
                    float scale = 1f*(top > viewHeight ? viewHeight : top)/viewHeight;

                    headerController.applyScrollFraction(scale);
                    // Assumes the host is a BaseActivity; its header bar fades with the same
                    // fraction.
                    if (StatusBarUtils.supportsTranslucentStatus() && ((BaseActivity) getActivity()).getHeaderBar() != null) {
                        ((BaseActivity) getActivity()).getHeaderBar().applyScrollFraction(scale);
                    }
                }

            }
        });

        showLoading();

        if (StatusBarUtils.supportsTranslucentStatus()) {
            headerController.applyStatusBarMargin();
        }

    }

    /**
     * The activity and the Glide manager are captured here because bindViews and onContentCreated
     * use both.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        activity = getActivity();
        imageLoader = Glide.with(this);
        setHasHeader(true);
        setFullScreen(true);
    }

    /**
     * Load-more starts disabled and is enabled by appendComments once a comment page has items.
     */
    private void bindViews(View parent) {
        recyclerView = parent.findViewById(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        // Must follow the recyclerView assignment, since the header is inflated against the list
        // and added to it.
        initHeaderViews();

        likeButton = parent.findViewById(R.id.like);
        likeButton.setOnClickListener(this);

        shareButton = parent.findViewById(R.id.share);
        downloadAllButton = parent.findViewById(R.id.download_all);
        shareButton.setOnClickListener(this);
        downloadAllButton.setOnClickListener(this);

        editButton = parent.findViewById(R.id.edit);
        editButton.setOnClickListener(this);

        headerController = new AlbumActionBar(activity);
        headerController.bind(parent.findViewById(R.id.app_bar_layout));

        likeIcon = parent.findViewById(R.id.like_icon);
    }

    private void initHeaderViews() {
        // Inflated with the list as parent only for layout params, without attaching, then
        // registered as a header row of the XRecyclerView.
        headerView = LayoutInflater.from(activity).inflate(R.layout.listitem_album_detail_header,recyclerView,false);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(headerView);

        avatarView = headerView.findViewById(R.id.avatar);
        nicknameView = headerView.findViewById(R.id.fullname);
        timeView = headerView.findViewById(R.id.time);
        titleView = headerView.findViewById(R.id.title);
        descriptionView = headerView.findViewById(R.id.description);

        likeCountView = headerView.findViewById(R.id.like_count);
        commentCountView = headerView.findViewById(R.id.comment_count);
        viewCountView = headerView.findViewById(R.id.view_count);
        verifiedView = headerView.findViewById(R.id.verified);

        View headerBackground = headerView.findViewById(R.id.header_background);

        headerBackground.setBackground(new GradientBackgroundDrawable(activity));

        // Pushes the header content below a translucent status bar by its height.
        if (StatusBarUtils.supportsTranslucentStatus()) {
            headerBackground.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
        }
    }

    /**
     * Goes through every app of the loaded detail. Apps with no details and apps already installed
     * are skipped. Each remaining app starts a default proxy download with position
     * "191_3_1_3_{album id}" and is reported under event "10003" twice, through StatisticsManager
     * and DownloadStatReporter.
     */
    private void reportAppExposure() {
        for (AlbumDetail.App app : albumDetail.apps) {
            AppDetails appDetails = app.appInfo;
            if (appDetails!=null&&!PackageManagerHelper.getInstance().isInstalled(appDetails.getPackageName())) {
                String position = "191_3_1_3_{ID}".replace("{ID}",String.valueOf(albumId));
                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails,0,null,position,"10003");
                StatisticsManager.getInstance().reportEvent("10003",position);
                DownloadStatReporter.report("10003",position,appDetails);
            }
        }
    }

    /**
     * The positive button is labeled cancel and the negative button ok, so the downloads start in
     * onNegativeClick while onPositiveClick only closes the dialog.
     */
    private void showDownloadAllDialog() {
        StatisticsManager.getInstance().reportEvent("10001","191_3_1_3_{ID}".replace("{ID}",String.valueOf(albumId)));

        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle(getString(R.string.download_all_hint));
        confirmDialog.setPositiveText(getString(R.string.dialog_cancle));
        confirmDialog.setNegativeText(getString(R.string.dialog_ok));
        confirmDialog.setListener(new ConfirmDialog.ButtonClickListener() {

            @Override
            public void onPositiveClick(View view) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick(View view) {
                reportAppExposure();

                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * The view is re-enabled after 1500 ms through its own message queue.
     */
    private void disableTemporarily(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view!=null) {
                    view.setEnabled(true);
                }
            }
        }, 1500);
    }

    /**
     * Called after a like toggle succeeds. A numeric likeNum is moved by +1 or -1, floored at 0,
     * and written back so later changes build on it. For example, "5" with unlike gives "4", and
     * "0" with unlike stays "0". A non-numeric count is shown unchanged, and without albumInfo the
     * count shows "1" or "0".
     */
    private void updateLikeState(boolean like) {
        likeIcon.setImageResource(like ? R.drawable.ic_album_like_selected : R.drawable.ic_album_like_normal);
        final String likeCount;
        if (albumDetail.albumInfo!=null) {
            if (StringUtils.isNumeric(albumDetail.albumInfo.likeNum)) {
                likeCount= String.valueOf(Math.max(0,Integer.valueOf(albumDetail.albumInfo.likeNum)+(like?1:-1)));
                albumDetail.albumInfo.likeNum = likeCount;
            } else {
                likeCount = albumDetail.albumInfo.likeNum;
            }
        } else {
            likeCount = like?"1":"0";
        }
        likeCountView.setText(likeCount);

        // Only a new like animates: the icon scales from 0 through 1.5, 0.9 and 1.2 to 1 on both
        // axes over one second.
        if (like) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(likeIcon, "scaleX", 0.0f, 1.5f,0.9f,1.2f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(likeIcon, "scaleY", 0.0f, 1.5f,0.9f,1.2f, 1f);
            scaleX.setDuration(1000);
            scaleY.setDuration(1000);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(scaleX,scaleY);
            animSet.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 is the edit screen. After a successful edit the detail is fetched again
        // with true as the first argument, where loadAlbumDetail passes false.
        if (requestCode==111) {
            if (resultCode==Activity.RESULT_OK) {
                UserProfile profile = UserProfileStore.getInstance().getProfile(activity);
                String sessionId = null;
                if (profile!=null) {
                    sessionId = profile.getSessionId();
                }

                AlbumDetailRequest.create(true, this,albumId,sessionId).send();

            }
        }
    }

    /**
     * Callbacks that arrive after the activity or fragment is gone are ignored. A failed detail
     * request shows the network error state when offline and the empty state otherwise. A failed
     * like or comment shows a toast.
     */
    @Override
    public void onResponseFailure(Exception e, Object request) {
        if (!SystemUtils.isActivityAlive(activity)
                || !SystemUtils.isFragmentAlive(this)) {
            return;
        }

        if (request instanceof AlbumDetailRequest) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                showNetError();
            }else{
                showEmpty();
            }
        } else if (request instanceof LikeAlbumRequest||request instanceof PostCommentRequest) {
            Toast.makeText(activity,R.string.like_or_comment_failed,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponseSuccess(Object data, Object request, boolean cached) {
        if (!SystemUtils.isActivityAlive(activity)
                || !SystemUtils.isFragmentAlive(this)) {
            return;
        }

        // The detail response is matched by its data type, and every other response by its request
        // type.
        if (data instanceof AlbumDetail) {
            bindAlbumDetail((AlbumDetail) data);
        } else if (request instanceof LikeAlbumRequest) {
            // A like response carries an int status code. On 200 the album id goes into or out of
            // PendingIdSet, so a later reload that still reports it unliked is shown liked by
            // bindHeader.
            int code = (int) data;
            if (code==200) {
                liked = !liked;
                if (liked) {
                    PendingIdSet.add(albumId);
                } else {
                    PendingIdSet.remove(albumId);
                }
                updateLikeState(liked);
            } else {
                Toast.makeText(activity,getErrorMessageRes(code), Toast.LENGTH_SHORT).show();
            }
        } else if (request instanceof PostCommentRequest) {
            PostCommentRequest requestObj = (PostCommentRequest) request;
            appendNewComment(requestObj.content, (PostCommentResult) data);
        } else if (request instanceof AlbumCommentsRequest) {
            // Page 1 is always accepted, and later pages only if they are newer than commentPage.
            // With commentPage 3, a late answer for page 2 is dropped and not appended twice.
            int page = ((AlbumCommentsRequest) request).page;
            if (page==1 || page > commentPage) {
                appendComments((AlbumComments) data,page);
            }
        }
    }

    private void appendNewComment(String content, PostCommentResult commentResult) {
        if (commentResult==null||TextUtils.isEmpty(commentResult.commentId)) {

            // without a result there is no error code, so the generic failure message is shown
            Toast.makeText(activity,getErrorMessageRes(commentResult != null ? commentResult.code : 0), Toast.LENGTH_SHORT).show();
            return;
        }

        String commentId = commentResult.commentId;

        // The list is null when the album had no apps and no comment page has loaded, so a new one
        // is created and handed to the adapter.
        if (albumItems==null) {
            albumItems = new ArrayList<>();
            adapter.setItems(albumItems);
        }
        int pos = albumItems.size();
        // A title row goes in only when the list is empty or its last item is not a comment. For
        // example, a list of title plus three apps has size 4, gets a title, and notifies the
        // range (4, 2).
        boolean appendTitle = albumItems.isEmpty()
                || !(albumItems.get(albumItems.size() - 1).data instanceof AlbumComments.AlbumComment);

        if (appendTitle) {
            albumItems.add(new AlbumDetailItem(activity.getResources().getString(R.string.albums_detail_comments_list_title)));
        }

        AlbumComments.AlbumComment comment = new AlbumComments.AlbumComment();
        // commentId must parse as an int; Integer.valueOf throws on any other text.
        comment.commentId = Integer.valueOf(commentId);
        comment.content = content;
        UserProfile profile = UserProfileStore.getInstance().getProfile(activity);
        comment.avatarUrl = profile.getAvatarUrl();
        comment.nickName = profile.getNickname();
        albumItems.add(new AlbumDetailItem(comment));
        adapter.notifyItemRangeInserted(pos, (appendTitle ? 1 : 0) + 1);

        // After a 200 ms delay the list scrolls to its last row so the new comment is visible.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount()-1);
            }
        },200);

        // The comment count is raised by one, with no floor needed, and written back, so "7"
        // becomes "8". A non-numeric count is shown as is, and a missing albumInfo shows "1".
        String numString;
        if (albumDetail.albumInfo!=null) {
            if (StringUtils.isNumeric(albumDetail.albumInfo.commentNum)) {
                numString= String.valueOf(Integer.valueOf(albumDetail.albumInfo.commentNum)+1);
                albumDetail.albumInfo.commentNum = numString;
            } else {
                numString = albumDetail.albumInfo.commentNum;
            }
        } else {
            numString = "1";
        }
        commentCountView.setText(numString);
    }
    /**
     * A null or empty page changes neither the list nor commentPage. A page with items also
     * enables load-more for the rest.
     */
    private void appendComments(AlbumComments data,int page) {
        boolean loaded = false;
        if (data!=null && ListUtils.isListNotEmpty(data.commentInfo)) {
            commentPage = page;

            if (albumItems==null) {
                albumItems = new ArrayList<>();
                adapter.setItems(albumItems);
            }
            int pos = albumItems.size();
            boolean appendTitle = albumItems.isEmpty() || !(albumItems.get(albumItems.size() - 1).data instanceof AlbumComments.AlbumComment);
            if (appendTitle) {
                albumItems.add(new AlbumDetailItem(activity.getResources().getString(R.string.albums_detail_comments_list_title)));
            }
            recyclerView.setLoadingMoreEnabled(true);
            for (AlbumComments.AlbumComment comment : data.commentInfo) {
                albumItems.add(new AlbumDetailItem(comment));
            }

            // The inserted range covers the optional title plus every comment, so ten comments
            // after the app list notify 11 rows.
            adapter.notifyItemRangeInserted(pos, (appendTitle ? 1 : 0) + data.commentInfo.size());
            loaded = true;
        }

        // Only pages above 1 come from load-more, so only they finish the load-more footer,
        // passing whether anything was added.
        if (page>1) {
            recyclerView.loadMoreComplete(loaded);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Retrying repeats only the detail request; comments follow from bindAlbumDetail on
        // success.
        loadAlbumDetail();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An album_id query parameter in the link data wins over the extra. The extra is read only
        // when albumId is still zero or negative, so an id already set by an earlier intent is
        // kept when the new one has no link. A non-numeric query value makes Integer.valueOf
        // throw.
        Uri data = intent.getData();
        if (!LinkIntents.isEmptyUri(data)) {
            String albumIdString = data.getQueryParameter("album_id");
            if (!TextUtils.isEmpty(albumIdString)) {
                albumId = Integer.valueOf(albumIdString);
            }

        }

        if (albumId<=0) {
            albumId = intent.getIntExtra("album_id",-1);
        }

        // With no positive id nothing is requested and the loading state stays.
        if (albumId>0) {
            loadAlbumDetail();
        }
    }

    /**
     * The session id is optional: it is sent as null when no profile is stored.
     */
    private void loadAlbumDetail() {
        UserProfile profile = UserProfileStore.getInstance().getProfile(activity);
        String sessionId = null;
        if (profile!=null) {
            sessionId = profile.getSessionId();
        }

        AlbumDetailRequest.create(false,this,albumId,sessionId).send();
    }

    /**
     * A null detail shows the empty state. Any code other than 200 shows the mapped toast, and
     * 40010 also finishes the activity. On success the header and app list are bound first and
     * comment page 1 is requested last, so comments always follow the apps in albumItems.
     */
    private void bindAlbumDetail(AlbumDetail albumDetail) {

        if (albumDetail ==null) {
            showEmpty();
            return;
        }
        int code = albumDetail.code;
        if (code!=200) {
            Toast.makeText(activity,getErrorMessageRes(code), Toast.LENGTH_SHORT).show();
            if (code==40010) {
                activity.finish();
            } else {
                showEmpty();
            }
            return;
        }

        this.albumDetail = albumDetail;

        adapter.setMode(albumId);

        AlbumDetail.UserInfo userInfo = albumDetail.userInfo;
        AlbumDetail.AlbumInfo albumInfo = albumDetail.albumInfo;
        bindHeader(userInfo, albumInfo);
        bindAppList(albumDetail.apps);

        showContent();

        // Reset to zero so the bar starts in its unscrolled look for the new content.
        headerController.applyScrollFraction(0);

        headerController.setPosition(albumId);

        loadCommentPage(1);
    }

    /**
     * When apps exist, albumItems is replaced by a title row followed by one row per app, and the
     * adapter receives it. With no apps, albumItems is left as it was.
     */
    private void bindAppList( List<AlbumDetail.App> apps) {
        List<AlbumDetailItem> items = null;
        if (ListUtils.isListNotEmpty(apps)) {
            items = new ArrayList<>();
            items.add(new AlbumDetailItem(activity.getResources().getString(R.string.albums_detail_app_list_title)));
            for (AlbumDetail.App app : apps) {
                items.add(new AlbumDetailItem(app));
            }

            albumItems = items;

            adapter.setItems(albumItems);
            recyclerView.refreshComplete();
        }

        if (items==null) {
            items = new ArrayList<>();
        }

        // When there are apps, items is the same list as albumItems, so this publish entry lands
        // in the adapter's list after setItems. Otherwise it goes into a fresh list that is not
        // kept.
        items.add(new AlbumDetailPublish(null));
    }

    private void loadCommentPage(int page) {
        // Comment pages are requested without a session id.
        AlbumCommentsRequest.create(this,albumId,page).send();
    }

    private void bindHeader(AlbumDetail.UserInfo userInfo, AlbumDetail.AlbumInfo albumInfo) {

        if (userInfo !=null) {
            nicknameView.setText(userInfo.nickname);
            // userType 1 marks a verified author. It controls both the badge on the avatar and the
            // visible label.
            final boolean certified = userInfo.userType ==1;
            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                // Loads a circle-cropped avatar with the default portrait as placeholder and a 200
                // ms cross-fade. The target below replaces the default image handling to add the
                // badge.
                imageLoader.asDrawable()
                        .apply(RequestOptions.placeholderOf(R.drawable.icon_default_user_portrait).circleCrop())
                        .load(userInfo.avatarUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(new DrawableImageViewTarget(avatarView) {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                    if (resource!=null) {
                                        if (certified) {
                                            // overlay the verified badge on the lower right of the avatar
                                            Drawable badge = getResources().getDrawable(R.drawable.icon_verified_badge);
                                            // The badge is 14 dp square and inset 30 dp from the
                                            // left and top of the avatar layer.
                                            int size = DisplayUtil.dp2px(activity,14);
                                            badge.setBounds(0,0,size,size);
                                            LayerDrawable drawable = new LayerDrawable(new Drawable[]{resource,badge});
                                            int padding = DisplayUtil.dp2px(activity,30);
                                            drawable.setLayerInset(1,padding,padding,0,0);
                                            avatarView.setImageDrawable(drawable);
                                        } else {
                                            avatarView.setImageDrawable(resource);
                                        }
                                    }
                                }
                        });
            } else {
                avatarView.setImageResource(R.drawable.icon_default_user_portrait);
            }
            // The verified label is only ever made visible here, never hidden again.
            if (certified) {
                verifiedView.setVisibility(View.VISIBLE);
            }

            UserProfile myProfile = UserProfileStore.getInstance().getProfile(activity);
            String myId = null;
            if (myProfile !=null) {
                myId = myProfile.getUid();
            }
            // TextUtils.equals compares the logged-in uid with the author uid without failing on
            // null. The edit and share buttons are shown or hidden through their parent
            // containers.
            owner = TextUtils.equals(myId , userInfo.uid);
            if (owner) {
                ((View)editButton.getParent()).setVisibility(View.VISIBLE);
                ((View)shareButton.getParent()).setVisibility(View.GONE);
            } else {
                ((View)shareButton.getParent()).setVisibility(View.VISIBLE);
                ((View)editButton.getParent()).setVisibility(View.GONE);
            }

            ((View)avatarView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)avatarView.getParent()).setVisibility(View.GONE);
        }

        if (albumInfo!=null) {

            timeView.setText(TimeUtils.formatRelative(albumInfo.updateTime));
            titleView.setText(albumInfo.title);

            // The description is wrapped in two img tags with the sources "left" and "right",
            // padded with non-breaking spaces. The ImageGetter below turns those sources into
            // quotation drawables, and any source other than "left" gets the right mark.
            descriptionView.setText(Html.fromHtml(String.format("<img src=left></img>&nbsp &nbsp %s &nbsp &nbsp<img src=right></img>",albumInfo.description),new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    final Drawable image;
                    if (source.equals("left")) {
                        image = activity.getResources().getDrawable(R.drawable.ic_album_quotation_left);
                    } else {
                        image = activity.getResources().getDrawable(R.drawable.ic_album_quotation_right);
                    }
                    image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

                    // pad the quotation mark so it sits on the text line
                    LayerDrawable canvas = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),image});
                    // The transparent base is one text line high, and the mark's bottom inset
                    // fills the rest. With a 48 px line and a 24 px mark the inset is 24, so the
                    // mark takes the upper 24 px. A mark taller than the line gets an inset of 0.
                    canvas.setLayerInset(1,0,0,0,Math.max(0,descriptionView.getLineHeight()-image.getIntrinsicHeight()));
                    canvas.setBounds(0,0,image.getIntrinsicWidth(),descriptionView.getLineHeight());
                    return canvas;
                }
            },null));

            viewCountView.setText(String.valueOf(albumInfo.viewNum));
            commentCountView.setText(String.valueOf(albumInfo.commentNum));
            // The server state is overridden by PendingIdSet when a like made in this app has not
            // yet shown up. In that case a numeric count is raised by one, so likeNum "9" with
            // status 0 and a pending like shows liked with "10".
            liked = albumInfo.likeStatus==1;
            boolean pendingLiked = PendingIdSet.contains(albumId);
            if (pendingLiked&&!liked) {
                liked = true;
                if (StringUtils.isNumeric(albumInfo.likeNum)) {
                    albumInfo.likeNum = String.valueOf(Integer.valueOf(albumInfo.likeNum)+1);
                }
            }
            likeCountView.setText(albumInfo.likeNum);

            likeIcon.setImageResource(liked ? R.drawable.ic_album_like_selected : R.drawable.ic_album_like_normal);

            headerController.setAlbumInfo(albumInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A numeric viewNum is raised by one for this visit. The edited albumInfo, with any like
        // and comment changes, is then posted on the default EventBus for subscribers to pick up.
        if (albumDetail!=null&&albumDetail.albumInfo!=null) {
            if (StringUtils.isNumeric(albumDetail.albumInfo.viewNum)) {
                albumDetail.albumInfo.viewNum = String.valueOf(Integer.valueOf(albumDetail.albumInfo.viewNum)+1);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(albumDetail.albumInfo);
        }
    }

    /**
     * Maps server codes to messages: 40009 and 40008 are frequency limits for album actions and
     * comments, and 40010 is a missing album. Every other code, including the 0 passed for a null
     * comment result, gets the generic failure text.
     */
    private int getErrorMessageRes(int code) {
        int resId;

        switch (code) {
            case 40009:
                resId = R.string.frequent_album_action_hint;
                break;
            case 40010:
                resId = R.string.nonexist_album_action_hint;
                break;
            case 40008:
                resId = R.string.frequent_comment_error;
                break;
            default:
                resId = R.string.like_or_comment_failed;
        }
        return resId;
    }
}
