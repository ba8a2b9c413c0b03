/*
 * Card for a search header. Its search bar hint cycles through hot keywords, its avatar follows
 * login state, and it has a download button and an optional configured entrance image.
 * onViewCreated binds the views, restores saved keywords or requests them, and registers on
 * EventBus; release must be called to unregister and stop the hint timer. Keywords arrive from the
 * network callback or, after a failure, from ResultBus key 4, and both paths refill mKeywords and
 * restart the hint cycle. refreshHint reposts itself through mSwitchHintHandler every five seconds
 * until release clears the handler.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.album.local.UserProfileStore;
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
import app.util2.CyclicPicker;
import app.util2.DrawableFactory;
import link.router.UrlRouter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.prinerel.model.home.HeaderBarJumpInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.bean.HotKeyWordWithTag;
import com.mobile.indiapp.bean.KeyWord;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.DownloadTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchHeaderView extends BaseCardView implements
        BaseRequest.Callback<List<HotKeyWordWithTag>>, View.OnClickListener, ResultBus.ResultListener<List<HotKeyWordWithTag>> {
    public TextView mSearchHint;
    public LinearLayout mSearchBar;
    public FrameLayout mSearchFrame;
    public ImageView mAvatar;
    public ImageView mEntrance;
    /**
     * Delay in milliseconds between hint changes.
     */
    private static final int HINT_DELAY = 5000;
    public TextView mMessageText;

    private static final int MSG_SWITCH_HINT = 1;
    public ImageView mBgImage;
    /**
     * When true, loadDrawable returns a mutated copy, so changes to one drawable do not reach
     * others that share the resource's constant state.
     */
    public boolean mMutateDrawables;
    public HeaderBarJumpInfo mHeaderBarJumpInfo;
    /**
     * Keywords from all tags in one list. It stays null until the first restore or response, and
     * onSaveInstanceState stores it.
     */
    public ArrayList<KeyWord> mKeywords;
    public LayerDrawable mSearchDrawable;

    public LayerDrawable mAvatarDrawable;
    public Context mContext;
    public ImageView mSerach;
    public LayerDrawable mBgDrawable;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * card. release removes its messages and sets it to null, which refreshHint treats as stopped.
     */
    public Handler mSwitchHintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SWITCH_HINT) {
                refreshHint();
            }
        }
    };

    public SearchHeaderView(Context mContext) {
        super(mContext);
        this.mContext = mContext;

    }

    public SearchHeaderView(Context mContext, boolean mutateDrawables) {
        super(mContext);
        this.mContext = mContext;
        mMutateDrawables = mutateDrawables;
    }


    @Override
    public int getLayoutId() {
        return R.layout.card_search_header;
    }

    public void setBgImage(Drawable image) {
        if (mBgImage != null) {
            mBgImage.setImageDrawable(image);
        }
    }

    public void setPillBackground(int resId) {
        if (mSearchBar != null) {
            mSearchBar.setBackgroundResource(resId);
        }
    }

    @Override
    public void release() {
        // Unregisters from EventBus, then nulls the handler so that any later refreshHint call
        // returns early.
        EventBus.getDefault().unregister(this);
        super.release();


        if (mSwitchHintHandler != null) {
            mSwitchHintHandler.removeCallbacksAndMessages(null);
            mSwitchHintHandler = null;
        }

        parentFragment = null;
    }

    public void refreshHint() {

        if (mKeywords == null || mSwitchHintHandler == null) {
            return;
        }

        String currentHint = mSearchHint.getText().toString();

        //获取一个和上次不一样的词
        int i = 0;
        KeyWord hint = CyclicPicker.pick(mKeywords);
        // Makes at most mKeywords.size() extra picks, so the loop ends even when every word
        // matches the current text. The last pick is used even if it still matches.
        while (i < mKeywords.size() && currentHint.equals(hint.getWord())) {
            hint = CyclicPicker.pick(mKeywords);
            i++;
        }
        if (hint != null && !TextUtils.isEmpty(hint.getWord()) && mSearchHint != null) {
            mSearchHint.setHint(hint.getWord());
        }

        // Removes any pending switch first, so repeated calls leave a single scheduled message.
        mSwitchHintHandler.removeMessages(MSG_SWITCH_HINT);
        mSwitchHintHandler
                .sendEmptyMessageDelayed(MSG_SWITCH_HINT, HINT_DELAY);
    }

    public void hideEntrance() {
        if (mEntrance != null) {
            mEntrance.setVisibility(View.GONE);
        }
    }

    public void setupDrawables() {
        // Each layer drawable puts its first drawable beneath its second.
        mSearchDrawable = createLayerDrawable(
                loadDrawable(R.drawable.bg_search_bar), loadDrawable(R.drawable.bg_search_bar_line));
        mSearchBar.setBackground(mSearchDrawable);

        mBgDrawable = createLayerDrawable(loadDrawable(R.drawable.bg_home_top), loadDrawable(R.drawable.bg_cover_top));
        setBgImage(mBgDrawable);

        //头像
        if (UserProfileStore.getInstance().hasProfile(NineAppsApplication.getInstance())) {
            onLogin(null);
        } else {
            mAvatarDrawable = createLayerDrawable(loadDrawable(R.drawable.ic_default_header), loadDrawable(R.drawable.ic_default_header_cover));
            mAvatar.setImageDrawable(mAvatarDrawable);
        }

        // Clears the card's own background to transparent.
        setViewBackgroundColor(Color.TRANSPARENT);
    }

    public final void setupSearchIcon() {
        Drawable loadWrappedDrawable = DrawableFactory.loadWrappedDrawable(mContext, R.drawable.ic_search,
                new int[]{1}, new int[]{0xffe62b30});
        mSerach.setImageDrawable(loadWrappedDrawable);
    }

    /**
     * Mirrors setupDrawables, except that the search bar uses bg_search_bar for both layers and
     * the background and avatar layers are stacked in reverse order.
     */
    public void applyNightTheme() {
        mSearchDrawable = createLayerDrawable(mContext.getResources().getDrawable(R.drawable.bg_search_bar), mContext.getResources().getDrawable(R.drawable.bg_search_bar));
        mBgDrawable = createLayerDrawable(R.drawable.bg_home_top, R.drawable.bg_home_top);
        mSearchBar.setBackground(mSearchDrawable);

        mBgDrawable = createLayerDrawable(loadDrawable(R.drawable.bg_cover_top), loadDrawable(R.drawable.bg_home_top));
        setBgImage(mBgDrawable);

        //头像
        if (UserProfileStore.getInstance().hasProfile(NineAppsApplication.getInstance())) {
            onLogin(null);
        } else {
            mAvatarDrawable = createLayerDrawable(loadDrawable(R.drawable.ic_default_header_cover), loadDrawable(R.drawable.ic_default_header));
            mAvatar.setImageDrawable(mAvatarDrawable);
        }

        setViewBackgroundColor(Color.TRANSPARENT);
    }

    public void onSearchClicked() {
        StatisticsManager.getInstance().report("10001", "178_3_1_0_0");
        // Posts a RetryPolicy event on EventBus for any subscriber of that type.
        EventBus.getDefault().post(new RetryPolicy());
    }


    /**
     * Sends only while no keywords are held. Two requests go out, and only the Call from the basic
     * one is bound to this card's view through RequestCanceller.
     */
    public final void requestKeywords() {
        if (mKeywords == null || mKeywords.isEmpty()) {
            HotKeywordRequest.createWithPriority(this).send();
            okhttp3.Call request = HotKeywordRequest.createBasic(this).send();
            RequestCanceller
                    .from(getView()).bindCancel(request);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The frame starts a search only while the bar is visible. showMessage hides the bar,
            // and after that a frame click does nothing.
            case R.id.rl_search_frame:
                if (mSearchBar != null &&
                        mSearchBar.getVisibility() == View.VISIBLE) {
                    // The current hint becomes the query; with no hint, the search screen opens
                    // without one.
                    CharSequence query = mSearchHint.getHint();

                    if (query != null) {
                       SearchActivity.startSearch(mContext, query.toString().trim(), false);
                    } else {
                       SearchActivity.start(mContext);
                    }
                    StatisticsManager.getInstance().report("10001",
                            "8_0_0_0_0", null, null);
                }
                break;
            case R.id.search_bar: {
                CharSequence query = mSearchHint.getHint();

                if (query != null) {
                    SearchActivity.startSearch(mContext, query.toString().trim(), false);
                } else {
                    SearchActivity.start(mContext);
                }
                StatisticsManager.getInstance().report("10001",
                        "8_0_0_0_0", null, null);
                break;
            }
            case R.id.search:
                onSearchClicked();
                break;
            case R.id.download:
                DownloadManagerActivity.start(mContext);
                break;
            case R.id.round_search_icon:
                // Unlike the bar clicks, this passes true as startSearch's third argument and does
                // nothing when there is no hint.
                submitSearchHint();
                break;
            case R.id.header_entrance:
                if (mHeaderBarJumpInfo != null && !TextUtils.isEmpty(mHeaderBarJumpInfo.getUri())) {
                    UrlRouter.openUrl(mContext, mHeaderBarJumpInfo.getUri());
                    EventTracker.trackEvent("top_entrance_click");
                }
                break;
        }
    }

    /**
     * Also called directly with null from setup code. The argument is never read; only the stored
     * profile is used.
     */
    @Subscribe
    public void onLogin(FileSegment segment) {
        UserProfile profile = UserProfileStore.getInstance().getProfile(NineAppsApplication.getInstance());
        if (profile != null) {
            // The default avatar layers act as both placeholder and error image while the
            // circle-cropped URL loads.
            mAvatarDrawable =
                    createLayerDrawable(loadDrawable(R.drawable.ic_default_header), loadDrawable(R.drawable.ic_default_header_cover));
            Glide.with(mAvatar)
                    .load(profile.getAvatarUrl())
                    .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .error(mAvatarDrawable)
                    .placeholder(mAvatarDrawable)
                    .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(mAvatar) {

                        // skip the loaded avatar if the user logged out meanwhile
                        @Override
                        public void setResource(Drawable resource) {
                            UserProfileStore store = UserProfileStore.getInstance();
                            if (store.hasProfile(NineAppsApplication.getInstance())) {
                                super.setResource(resource);
                            }
                        }
                    });


        }
    }

    @Subscribe
    public void onLogout(TaskError error) {
        // Resets the avatar to the default layers; the event argument is not used.
        mAvatarDrawable = createLayerDrawable(loadDrawable(R.drawable.ic_default_header), loadDrawable(R.drawable.ic_default_header_cover));
        mAvatar.setImageDrawable(mAvatarDrawable);
    }

    @Override
    public void onResponseFailure(Exception error, Object extra) {
        // Only a failed keyword request falls back to ResultBus key 4. This card is passed as the
        // listener whose onResult takes the result.
        if (extra instanceof HotKeywordRequest) {
            ResultBus.request(4, this);
        }
    }


    public void submitSearchHint() {
        CharSequence query = mSearchHint.getHint();
        if (query != null) {
            SearchActivity.startSearch(mContext, query.toString().trim(), true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initViews(view);
        mBgImage.setImageResource(R.drawable.bg_cover_top);

        // Must come after initViews, because refreshHint reads mSearchHint.
        restoreState(savedInstanceState);

        setupSearchIcon();

        // Registered last; release undoes it.
        EventBus.getDefault().register(this);
    }

    public final Drawable loadDrawable(int id) {
        Drawable d = mContext.getResources().getDrawable(id);
        if (mMutateDrawables) {
            // Takes a fresh instance from the constant state and mutates it, so its state is not
            // shared with other drawables from the same resource.
            Drawable.ConstantState constantState = d.getConstantState();
            d = constantState.newDrawable(mContext.getResources()).mutate();
        }
        return d;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("search_words")) {
            ArrayList<KeyWord> words = savedInstanceState
                    .getParcelableArrayList("search_words");
            // getParcelableArrayList returns an ArrayList or null, so this check fails only on
            // null, and keywords are then requested.
            if (words instanceof ArrayList) {
                mKeywords = words;
                refreshHint();

                return;
            }
        }
        // Reached when there is no saved state, no saved key or a null list.
        requestKeywords();
    }

    /**
     * Reads the "data" array and maps each element to HotKeyWordWithTag with Gson. Any parse
     * error, including a missing "data" field, returns null rather than a partial list.
     */
    public List<HotKeyWordWithTag> parseResponse(String response) {

        try {
            JsonParser parser = new JsonParser();
            JsonObject asJsonObject = parser.parse(response).getAsJsonObject();
            JsonArray asJsonArray = asJsonObject.getAsJsonArray("data");
            List<HotKeyWordWithTag> mTags = new ArrayList<>();
            for (int i = 0; i < asJsonArray.size(); i++) {
                JsonElement jsonElement = asJsonArray.get(i);
                JsonObject objectTag = jsonElement.getAsJsonObject();
                HotKeyWordWithTag tags = new Gson().fromJson(objectTag, HotKeyWordWithTag.class);
                mTags.add(tags);
            }
            return mTags;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    @Override
    public void onResponseSuccess(List<HotKeyWordWithTag> response, Object extra, boolean cached) {
        // Results that arrive after the parent fragment is gone are dropped.
        if (!isFragmentAlive()) {
            return;
        }
        if (response instanceof ArrayList) {
            if (!response.isEmpty()) {
                // Non-empty results are cached in ResultBus under key 4, the same key that
                // onResponseFailure falls back to.
                ResultBus.put(4, response);
                // Keywords from all tags are merged, in response order, into one list. An empty
                // response keeps the old words.
                if (mKeywords == null) {
                    mKeywords = new ArrayList<>();
                } else {
                    mKeywords.clear();
                }
                for (HotKeyWordWithTag mTag : response) {
                    mKeywords.addAll(mTag.keywords);
                }
                refreshHint();
            }
        }
    }

    public final void initViews(View rootView) {

        mAvatar = rootView.findViewById(R.id.search);

        mBgImage = rootView.findViewById(R.id.download);


        DownloadTextView mDownload = rootView.findViewById(R.id.top_download);
        mSearchHint = rootView.findViewById(R.id.search_hint);
        mSerach = rootView.findViewById(R.id.round_search_icon);
        mSearchBar = rootView.findViewById(R.id.search_bar);
        mMessageText = rootView.findViewById(R.id.search_message);
        mSearchFrame = rootView.findViewById(R.id.rl_search_frame);

        RelativeLayout header = rootView.findViewById(R.id.header_layout);
        mEntrance = rootView.findViewById(R.id.header_entrance);
        mBgImage.setOnClickListener(this);
        mSearchBar.setOnClickListener(this);
        mSearchFrame.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mSerach.setOnClickListener(this);
        mEntrance.setOnClickListener(this);

        // When the config supplies jump info, the entrance is shown and its image loaded.
        // Otherwise its visibility stays as the layout sets it.
        mHeaderBarJumpInfo = AppConfig.getHeaderBarJumpInfo();

        if (mHeaderBarJumpInfo != null) {
            mEntrance.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(mHeaderBarJumpInfo.getImgUrl())
                    .placeholder(R.drawable.placement_entrance)
                    .into(mEntrance);
        }



        if (UserProfileStore.getInstance().hasProfile(NineAppsApplication.getInstance())) {
            onLogin(null);
        } else {
            mAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_default_header));
        }
    }


    /**
     * Resolves both resources without loadDrawable, so mMutateDrawables does not apply here.
     */
    public final LayerDrawable createLayerDrawable(int bg, int front) {
        Resources res = mContext.getResources();
        return createLayerDrawable(res.getDrawable(bg), res.getDrawable(front));
    }

    public final LayerDrawable createLayerDrawable(Drawable bg, Drawable front) {

        Drawable[] drawables = new Drawable[2];


        drawables[0] = bg;

        drawables[1] = front;


        return new LayerDrawable(drawables);
    }

    public void showMessage(boolean visible, String message) {
        if (mMessageText == null || TextUtils.isEmpty(message)) {
            return;
        }

        // The message and the search bar swap places. An empty message returns early and leaves
        // both unchanged, even when hiding.
        mMessageText.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSearchBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        mMessageText.setText(message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved; otherwise restoreState requests fresh words.
        if (mKeywords != null && !mKeywords.isEmpty()) {

            try {
                outState.putParcelableArrayList("search_words",
                        mKeywords);
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public void onResult(List<HotKeyWordWithTag> response) {
        // Same merge as onResponseSuccess, but the result is not stored back into ResultBus.
        if (response == null || !isFragmentAlive()) {
            return;
        }

        if (response instanceof ArrayList) {
            if (!response.isEmpty()) {
                if (mKeywords == null) {
                    mKeywords = new ArrayList<>();
                } else {
                    mKeywords.clear();
                }
                for (HotKeyWordWithTag mTag : response) {
                    mKeywords.addAll(mTag.keywords);
                }
                refreshHint();
            }
        }
    }
}
