/*
 * Drives the home header. onViewCreated binds the views, restores saved hot keywords or requests
 * them, sets up the jump icon and registers on EventBus; release undoes the registration and stops
 * hint rotation. Keywords from the network, or from ResultBus key 4 after a failure, are flattened
 * into keywords, which rotateSearchHint cycles through every 5 seconds on hintHandler.
 * initDrawables builds two-layer drawables that applyScrollAlpha cross-fades by a 0..1 fraction,
 * and onLogin and onLogout swap the avatar. onClick routes taps to search, downloads, the avatar
 * event or the configured jump URI.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.album.local.UserProfileStore;
import com.bumptech.glide.Glide;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.HotKeywordRequest;
import app.settings.AppConfig;
import app.sp.hook.EventTracker;
import app.stat2.StatisticsManager;
import app.task.FileSegment;
import app.task.RetryPolicy;
import app.task.TaskError;
import app.update.ResultBus;
import app.update.StatusBarUtils;
import app.update.ThemeManager;
import app.util2.CyclicPicker;
import app.util2.DrawableFactory;
import link.router.UrlRouter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.prinerel.model.home.HeaderBarJumpInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.bean.HeadAgility;
import com.mobile.indiapp.bean.HotKeyWordWithTag;
import com.mobile.indiapp.bean.KeyWord;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.ClipChildrenBackgroundView;
import com.mobile.indiapp.widget.DownloadTextView;
import com.mobile.indiapp.widget.HomeSimpleTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Header card holding the rotating search hint, the download, avatar and jump icons, and the
 * two-layer drawables that cross-fade as the page scrolls. Hot keywords arrive through
 * onResponseSuccess or, after a failed request, through onResult.
 */
public class SearchHeaderView2 extends BaseCardView implements BaseRequest.Callback<List<HotKeyWordWithTag>>,
        View.OnClickListener, ResultBus.ResultListener<List<HotKeyWordWithTag>> {
    /**
     * This is the only message code used on hintHandler, and removeMessages in rotateSearchHint
     * relies on it to keep just one rotation pending.
     */
    private static final int MSG_ROTATE_HINT = 1;

    public ImageView downloadIcon;
    public ImageView avatarView;
    public TextView searchHint;
    public Context hostContext;
    public LinearLayout searchBox;
    public View headerView;
    public ImageView searchIcon;
    public ImageView jumpIconView;
    public HomeSimpleTabLayout tabLayout;
    public View indicatorView;
    public HeaderBarJumpInfo jumpInfo;
    public com.bumptech.glide.RequestManager requestManager;

    // state
    public ArrayList<KeyWord> keywords;


    /**
     * Each of these holds a base layer at index 0 and an alternate at index 1. They stay null
     * until initDrawables or the avatar callbacks build them, and applyScrollAlpha skips any that
     * are null.
     */
    public LayerDrawable searchBackground;
    public LayerDrawable downloadIconDrawable;
    public LayerDrawable avatarDrawable;
    public Drawable headerBackground;
    /**
     * Holds the last fraction applied by applyScrollAlpha. It starts at 0, so an initial call with
     * 0 returns without touching any drawable.
     */
    public float scrollOffset;
    /**
     * Read only by initDrawables, so setDarkMode must be called before that to take effect.
     */
    public boolean darkMode;

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this view, so
     * rotations run there. release nulls it, which is how rotateSearchHint knows to stop.
     */
    public Handler hintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_ROTATE_HINT == msg.what) {
                rotateSearchHint();
            }
        }
    };

    public SearchHeaderView2(Context context, com.bumptech.glide.RequestManager requestManager) {
        super(context);
        this.hostContext = context;
        this.requestManager = requestManager;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    @Override
    public void release() {
        // Unregisters the subscriber that was added at the end of onViewCreated.
        EventBus.getDefault().unregister(this);
        super.release();
        if (hintHandler != null) {
            // Dropping every pending message and nulling the handler stops the 5-second
            // self-rescheduling loop; any later call then returns at the null check.
            hintHandler.removeCallbacksAndMessages(null);
            hintHandler = null;
        }
    }

    /**
     * Shows a randomly picked keyword as the search hint and schedules the next rotation.
     */
    public void rotateSearchHint() {
        if (keywords == null || hintHandler == null) {
            return;
        }
        String currentHint = searchHint.getText().toString();
        int retry = 0;
        KeyWord keyword = CyclicPicker.pick(keywords);
        // Re-picks while the word equals the text view's current text, giving up after
        // keywords.size() retries so that a list repeating one word still ends.
        while (!(retry >= keywords.size() || !currentHint.equals(keyword.getWord()))) {
            keyword = CyclicPicker.pick(keywords);
            retry++;
        }
        if (keyword != null && !TextUtils.isEmpty(keyword.getWord()) && searchHint != null) {
            searchHint.setHint(keyword.getWord());
        }
        // Clearing first keeps at most one rotation pending, even when both a response and the
        // handler call this.
        hintHandler.removeMessages(MSG_ROTATE_HINT);
        hintHandler.sendEmptyMessageDelayed(MSG_ROTATE_HINT, 5000);
    }

    public void initDrawables() {
        // search bar
        Drawable searchButtonBg = loadDrawable(R.drawable.search_bar_bg);
        Drawable searchShadow = loadDrawable(R.drawable.search_bar_shadow);
        // createLayerDrawable leaves only the first layer visible, which matches a scroll fraction
        // of 0.
        searchBackground = createLayerDrawable(searchButtonBg, searchShadow);
        searchBox.setBackground(searchBackground);

        // download icon
        Drawable download = loadDrawable(R.drawable.navbar_download);
        Drawable downloadWhite = loadDrawable(R.drawable.navbar_download_white);
        downloadIconDrawable = createLayerDrawable(download, downloadWhite);
        setDownloadIcon(downloadIconDrawable);

        // avatar
        if (UserProfileStore.getInstance().hasProfile(NineAppsApplication.getInstance())) {
            // With a stored profile, onLogin builds avatarDrawable as the layered placeholder;
            // otherwise the layered default avatar is shown.
            onLogin(null);
        } else {
            Drawable emptyAvatarDrawable = loadDrawable(R.drawable.user_img_avatar);
            Drawable avatarEmptyWhiteBgDrawable = loadDrawable(R.drawable.user_img_avatar_white);
            avatarDrawable = createLayerDrawable(emptyAvatarDrawable, avatarEmptyWhiteBgDrawable);
            avatarView.setImageDrawable(avatarDrawable);
        }

        // navigation bar
        if (darkMode) {
            // Dark mode takes the themed top-bar drawable and light mode a white ColorDrawable.
            // headerView is assigned in onViewCreated and must be a ClipChildrenBackgroundView for
            // the cast below.
            headerBackground = ThemeManager.get(hostContext).getDrawable(R.attr.bg_home_top_bar_new);
        } else {
            headerBackground = new ColorDrawable(Color.WHITE);
        }
        ((ClipChildrenBackgroundView) headerView).setBackgroundDrawable(headerBackground);
    }

    public void onAvatarClick() {
        StatisticsManager.getInstance().logEvent("10001", "178_3_1_0_0");
        // Only logs the tap and posts a RetryPolicy on the default EventBus; the subscriber to
        // that event does the actual handling.
        EventBus.getDefault().post(new RetryPolicy());
    }

    public final void loadSearchWords() {
        // Requests run only when nothing was restored. Two requests are sent, and only the basic
        // one's Call is bound through RequestCanceller to this card's view.
        if (keywords == null || keywords.isEmpty()) {
            HotKeywordRequest.createWithPriority(this).send();
            okhttp3.Call request = HotKeywordRequest.createBasic(this).send();
            RequestCanceller.from(getView()).bindCancel(request);
        }
    }

    public void searchWithHint() {
        CharSequence hint = searchHint.getHint();
        if (hint != null) {
            // Passes the trimmed hint with flag true, while the box taps in onClick pass false.
            SearchActivity.startSearch(hostContext, hint.toString().trim(), true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_view:
                DownloadManagerActivity.start(hostContext);
                return;
            case R.id.search_view:
                // A tap on search_view acts only while searchBox is visible; the search_box case
                // below has no such check. If the hint is null, the plain search screen opens
                // instead.
                if (searchBox != null && searchBox.getVisibility() == View.VISIBLE) {
                    CharSequence hint = searchHint.getHint();
                    if (hint != null) {
                        SearchActivity.startSearch(hostContext, hint.toString().trim(), false);
                    } else {
                        SearchActivity.start(hostContext);
                    }
                    StatisticsManager.getInstance().logEvent("10001", "8_0_0_0_0", null, null);
                    return;
                }
                return;
            case R.id.search_box:
                CharSequence hint = searchHint.getHint();
                if (hint != null) {
                    SearchActivity.startSearch(hostContext, hint.toString().trim(), false);
                } else {
                    SearchActivity.start(hostContext);
                }
                StatisticsManager.getInstance().logEvent("10001", "8_0_0_0_0", null, null);
                return;
            case R.id.avatar_iv:
                onAvatarClick();
                return;
            case R.id.search_iv:
                searchWithHint();
                return;
            case R.id.home_header_jump:
                // The jump tap is ignored unless jumpInfo carries a non-empty URI, and the click
                // is tracked only after the URL is opened.
                if (jumpInfo != null && !TextUtils.isEmpty(jumpInfo.getUri())) {
                    UrlRouter.openUrl(hostContext, jumpInfo.getUri());
                    EventTracker.trackEvent("top_entrance_click");
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs on the login event, and initViews and initDrawables also call it directly with null, so
     * the payload is not read.
     */
    @Subscribe
    public void onLogin(FileSegment payload) {
        UserProfile profile = UserProfileStore.getInstance().getProfile(NineAppsApplication.getInstance());
        if (profile != null) {
            Drawable emptyAvatarDrawable = loadDrawable(R.drawable.user_img_avatar);
            Drawable avatarEmptyWhiteBgDrawable = loadDrawable(R.drawable.user_img_avatar_white);
            // avatarDrawable is rebuilt as the layered default, which then serves as Glide's
            // placeholder and error image.
            avatarDrawable = createLayerDrawable(emptyAvatarDrawable, avatarEmptyWhiteBgDrawable);

            Glide.with(avatarView)
                    .load(profile.getAvatarUrl())
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .placeholder(avatarDrawable)
                    .error(avatarDrawable)
                    .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(avatarView) {
                        @Override
                        public void setResource(Drawable resource) {
                            // A load that finishes after logout would otherwise replace the
                            // default avatar, so the result is applied only while a profile is
                            // still stored.
                            if (UserProfileStore.getInstance().hasProfile(NineAppsApplication.getInstance())) {
                                super.setResource(resource);
                            }
                        }
                    });
        }
    }

    @Subscribe
    public void onLogout(TaskError payload) {
        // Restores the same two-layer default avatar that initDrawables builds for a logged-out
        // user.
        Drawable emptyAvatarDrawable = loadDrawable(R.drawable.user_img_avatar);
        Drawable avatarEmptyWhiteBgDrawable = loadDrawable(R.drawable.user_img_avatar_white);
        avatarDrawable = createLayerDrawable(emptyAvatarDrawable, avatarEmptyWhiteBgDrawable);
        avatarView.setImageDrawable(avatarDrawable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_header_view;
    }

    @Override
    public void onResponseSuccess(List<HotKeyWordWithTag> response, Object originData, boolean cacheHit) {
        // Drops callbacks that arrive after the host fragment is gone.
        if (!isFragmentAlive()) {
            return;
        }
        if (response instanceof ArrayList && !response.isEmpty()) {
            // Caches the list under key 4, the key onResponseFailure later asks ResultBus for.
            ResultBus.put(4, response);
            if (keywords == null) {
                // Reuses the existing list when there is one. Each tag group's keywords are
                // appended in response order, so two groups of 3 give 6 entries.
                keywords = new ArrayList<KeyWord>();
            } else {
                keywords.clear();
            }
            for (HotKeyWordWithTag keyword : response) {
                keywords.addAll(keyword.keywords);
            }
            rotateSearchHint();
        }
    }

    @Override
    public void onResponseFailure(Exception ignored, Object originData) {
        // Only a failed hot-keyword request falls back to ResultBus with key 4. onResult
        // applies its result.
        if (originData instanceof HotKeywordRequest) {
            ResultBus.request(4, this);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // initViews must come before restoreState, because restoring may call rotateSearchHint,
        // which reads searchHint.
        initViews(rootView);
        restoreState(savedInstanceState);
        searchHint.setHintTextColor(Color.parseColor("#717171"));
        setDownloadIcon(loadDrawable(R.drawable.navbar_download));
        tabLayout = rootView.findViewById(R.id.home_simple_tab);
        tabLayout.setRequestManager(requestManager);
        headerView = rootView.findViewById(R.id.home_header);
        jumpIconView = rootView.findViewById(R.id.home_header_jump);
        indicatorView = rootView.findViewById(R.id.indicator);
        // In immersive mode the header is padded by the status bar height, so its content sits
        // below the bar.
        if (StatusBarUtils.isImmersive()) {
            headerView.setPadding(0, StatusBarUtils.getStatusBarHeight(hostContext), 0, 0);
        }

        // Without jump info, the jump icon keeps its layout visibility and gets no click listener.
        jumpInfo = AppConfig.getHeaderBarJumpInfo();
        if (jumpInfo != null) {
            headerView.setVisibility(View.VISIBLE);
            jumpIconView.setVisibility(View.VISIBLE);
            jumpIconView.setOnClickListener(this);
            requestManager.load(jumpInfo.getImgUrl()).placeholder(R.drawable.app_placeholder)
                    .into(jumpIconView);
        }
        // Registering last means onLogin and onLogout events only reach a view whose fields are
        // already bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (keywords != null && !keywords.isEmpty()) {
            try {
                // Uses the key that restoreState reads. A ClassCastException while storing is
                // swallowed, and the words are then not saved.
                state.putParcelableArrayList("search_words", keywords);
            } catch (ClassCastException cce) {
            }
        }
    }

    public void setDownloadIcon(Drawable drawable) {
        // Does nothing until initViews has bound downloadIcon.
        if (downloadIcon != null) {
            downloadIcon.setImageDrawable(drawable);
        }
    }

    public void updateHeaderVisibility(float alpha) {
        // The tab layout and indicator appear only at exactly 1f. Unlike in updateHeaderAlpha, the
        // header itself is always made visible.
        if (alpha == 1f) {
            tabLayout.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            indicatorView.setVisibility(View.GONE);
        }
        headerView.setVisibility(View.VISIBLE);
    }

    public void setHeadAgilityList(List<HeadAgility> headAgilityList) {
        // A null or empty list leaves the tab layout's current entries in place.
        if (headAgilityList == null || headAgilityList.isEmpty()) {
            return;
        }
        tabLayout.setHeadAgilitys(headAgilityList);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("search_words")) {
            ArrayList<KeyWord> list = savedInstanceState.getParcelableArrayList("search_words");
            // Uses the restored list only when it is non-null; otherwise keywords are requested
            // from the network.
            if (list instanceof ArrayList) {
                keywords = list;
                rotateSearchHint();
                return;
            }
        }
        loadSearchWords();
    }

    public final Drawable loadDrawable(int resId) {
        Drawable original = hostContext.getResources().getDrawable(resId);
        // Creating a new instance from the constant state and then mutating it gives this view its
        // own alpha state, so setAlpha in blendLayers does not change other users of the same
        // resource.
        Drawable result = original.getConstantState().newDrawable(hostContext.getResources()).mutate();
        return result;
    }

    public List<HotKeyWordWithTag> parseResponse(String body) {
        try {
            // A missing "data" array, malformed JSON or a bad element throws, and any exception
            // makes the method return null instead of a partial list.
            JsonArray dataArray = new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("data");
            List<HotKeyWordWithTag> keywords = new ArrayList<HotKeyWordWithTag>();
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject data = dataArray.get(i).getAsJsonObject();
                HotKeyWordWithTag keyWord = new Gson().fromJson(data, HotKeyWordWithTag.class);
                keywords.add(keyWord);
            }
            return keywords;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void applyScrollAlpha(float alpha) {
        if (scrollOffset == alpha) {
            return;
        }

        if (searchBackground != null) {
            blendLayers(searchBackground, alpha);
        }

        if (downloadIconDrawable != null) {
            blendLayers(downloadIconDrawable, alpha);
        }

        if (avatarDrawable != null) {
            blendLayers(avatarDrawable, alpha);
        }

        if (headerBackground != null) {
            // For alpha 0.5 the header background alpha is (int) 127.5 = 127.
            int newAlpha = (int) (alpha * 255);
            ClipChildrenBackgroundView bg = (ClipChildrenBackgroundView) headerView;
            bg.setBackgroundAlpha(headerBackground, newAlpha);
        }
        // Stored only after all layers are updated, for use by the early-return check above.
        scrollOffset = alpha;
    }

    public final void initViews(View rootView) {
        downloadIcon = rootView.findViewById(R.id.download_view);
        avatarView = rootView.findViewById(R.id.avatar_iv);
        searchHint = rootView.findViewById(R.id.search_hint_tv);
        TextView title = rootView.findViewById(R.id.title_view);
        searchBox = rootView.findViewById(R.id.search_box);
        searchIcon = rootView.findViewById(R.id.search_iv);
        DownloadTextView dtv = rootView.findViewById(R.id.choice_layout);

        downloadIcon.setOnClickListener(this);
        searchBox.setOnClickListener(this);
        rootView.findViewById(R.id.search_view).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);


        // When logged out this sets a single plain drawable; initDrawables builds the layered
        // avatar later.
        if (UserProfileStore.getInstance().hasProfile(NineAppsApplication.getInstance())) {
            onLogin(null);
        } else {
            avatarView.setImageDrawable(loadDrawable(R.drawable.user_img_avatar));
        }

        StateColorDrawable drawable = DrawableFactory.loadWrappedDrawable(hostContext,
                R.drawable.search_bar_icon_search,
                new int[]{1},
                new int[]{-1692880});
        searchIcon.setImageDrawable(drawable);
    }

    public final LayerDrawable createLayerDrawable(Drawable bg, Drawable fg) {
        bg.setAlpha(255);
        // bg is fully opaque and fg transparent, so the pair starts out as blendLayers would
        // render fraction 0.
        fg.setAlpha(0);
        LayerDrawable result = new LayerDrawable(new Drawable[]{bg, fg});
        return result;
    }

    public void updateHeaderAlpha(float alpha) {
        if (alpha == 1f) {
            tabLayout.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            indicatorView.setVisibility(View.GONE);
        }
        // Unlike updateHeaderVisibility, a fraction of 0 or below hides the header as INVISIBLE,
        // which keeps its layout space.
        if (alpha > 0) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.INVISIBLE);
        }
    }

    public final void blendLayers(LayerDrawable ld, float fraction) {
        if (ld == null) return;
        Drawable d = ld.getDrawable(0);
        // A fraction of 0.4 gives layer 0 an alpha of 153 and layer 1 an alpha of 102, so the two
        // layers cross-fade.
        if (d != null)
            d.setAlpha((int) ((1 - fraction) * 255));
        d = ld.getDrawable(1);
        if (d != null)
            d.setAlpha((int) (fraction * 255));
        // Invalidating makes the LayerDrawable redraw with the new layer alphas.
        ld.invalidateSelf();
    }

    @Override
    public void onResult(List<HotKeyWordWithTag> data) {
        // Receives the list that ResultBus returns after a failed request. It is flattened into
        // keywords the same way as in onResponseSuccess, but is not stored again.
        if (data != null && isFragmentAlive() && data instanceof ArrayList && !data.isEmpty()) {
            if (keywords == null) {
                keywords = new ArrayList<KeyWord>();
            } else {
                keywords.clear();
            }
            for (HotKeyWordWithTag keyword : data) {
                keywords.addAll(keyword.keywords);
            }
            rotateSearchHint();
        }
    }
}
