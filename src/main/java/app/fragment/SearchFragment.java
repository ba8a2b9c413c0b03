/*
 * Runs a search screen with two list modes. Mode 1 shows a recommendation feed, and mode 2 shows
 * paged keyword results. In mode 1, DetailModuleAdapter holds hot keywords, a ranked hot-app list
 * and a paged list of recommended apps. In mode 2, SearchResultAdapter holds the accumulated
 * result pages, with ads merged in. Typing into the search field asks for hints, which show in a
 * popup under the search bar; tapping an empty field shows the saved search history in the same
 * popup slot. Every network reply comes back through onResponseSuccess or onResponseFailure and is
 * handled by request type. Ad batches arrive in onAdsLoaded and are held in pending lists until
 * the first result page of the current search has loaded. onCreate sets the context and
 * createContentView binds listView before onActivityCreated uses them.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.popup.AdCallback;
import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.home.list.DetailModuleAdapter;
import app.home.list.SearchHintAdapter;
import app.home.list.SearchHistoryAdapter;
import app.home.list.SearchResultAdapter;
import app.update.PortalConfigManager;
import app.update.ResultBus;
import link.router.LinkIntents;
import link.router.UrlRouter;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.AppListBySourceRequest;
import app.net.request.HotKeywordRequest;
import app.net.request.RankConfigRequest;
import app.net.request.SearchHintRequest;
import app.net.request.SearchRecommendRequest;
import app.net.request.SearchRequest;
import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import app.util2.LinkUtils;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import app.ui.widget.BaseCardView;
import app.ui.widget.SearchBarView;

import com.gamefun.apk2v.R;
import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.HotKeyWordWithTag;
import com.mobile.indiapp.bean.KeyWord;
import com.mobile.indiapp.bean.NineNineConfigBean;
import com.mobile.indiapp.bean.RankConfigModel;
import com.mobile.indiapp.bean.SearchHint;
import com.mobile.indiapp.bean.SearchHintApp;
import com.mobile.indiapp.bean.SearchResult;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself is the callback for every request, for the ad loader, for the search bar and
 * for both list adapters, so all replies and clicks end up in the methods below and share its
 * fields.
 */
public class SearchFragment extends BaseAppFragment implements BaseRequest.Callback, SearchBarView.OnSearchActionListener, XRecyclerView.LoadingListener, SearchHintAdapter.OnItemClickListener2, SearchResultAdapter.RetryListener, SearchResultAdapter.AppClickListener, View.OnTouchListener, ResultBus.ResultListener<List<HotKeyWordWithTag>>, AdCallback {
    /**
     * Holds the search results built up over pages, with ads mixed in. searchKeyword clears it for
     * a new search, and it is handed whole to keywordAdapter after each page or ad batch.
     */
    public List<AppDetails> appDetails = new ArrayList<>();
    /**
     * The current search keyword. It is read from the fragment arguments, from a link in
     * onNewIntent, or set by searchKeyword; onLoadMore uses it to ask for the next page.
     */
    public String keyword;
    /**
     * The recommended apps for mode 1, built up by offset; a reply at offset 0 replaces it and
     * later replies are appended.
     */
    public List<AppDetails> appList;
    public List<AppDetails> hotAppList;
    /**
     * Taken from the first rank config entry; it is passed to AppListBySourceRequest and stored as
     * the extra on the hot-app wrap.
     */
    public int sourceId;
    public SearchResultAdapter keywordAdapter;
    public DetailModuleAdapter resultAdapter;
    public SearchBarView searchView;
    public XRecyclerView listView;
    public RecyclerView popupRecyclerView;
    public SearchHistoryAdapter suggestAdapter;
    public SearchHintAdapter hintAdapter;
    public LayoutInflater popupInflater;
    public RelativeLayout searchBar;
    public Drawable clearDrawable = null;
    /**
     * The next result page to request. It is reset to 1 per search and incremented after each
     * non-empty page, so once a page has been appended, pageNumber - 2 is that page's zero-based
     * index (first page: 2 - 2 = 0).
     */
    public int pageNumber = 1;
    public PopupWindow popupWindow;
    public boolean adShown = false;
    /**
     * While false, programmatic setText calls do not fire hint requests from textWatcher, and the
     * first-page search tracking is skipped. Every search reply, success or failure, sets it back
     * to true.
     */
    public boolean shouldSearch = true;
    /**
     * Passed to SearchRequest. It is 1 only after a correction click and 0 otherwise; at 1 the
     * suggestion placeholder row is not added above the results.
     */
    public int filterType = 0;
    /**
     * Picks which of five tracking codes selectTrackCode returns. The values set here are 1 for
     * typed, history and retry searches, 2 for feed keywords, 3 for a keyword from the arguments,
     * 4 for a link and 5 for a hint word.
     */
    public int searchFrom = 1;
    /**
     * True while the field holds text. doSearch and every search reply clear it, so a hint reply
     * that arrives after a search has started dismisses the popup instead of showing it.
     */
    public boolean hintEnabled;
    public EditText searchEdit;
    //是否通过首页热词点进来的,点进来后直接搜索
    public boolean searchImmediately = false;
    /**
     * Paging offset for the recommended apps. It grows by 10 for each non-empty reply and goes
     * back to 0 on pull-to-refresh, so the next reply replaces the list.
     */
    public int offset = 0;
    /**
     * 初始的模式 1 为搜索推荐 ,2 为搜索结果
     */
    public int mode = 1;

    /**
     * Only one hint request runs at a time; requestSearchHint drops new keywords while this one is
     * still executing.
     */
    public SearchHintRequest hintRequest;
    /**
     * Keyword of the last hint popup that was shown; onAppClick sends it with the tracking event
     * for a hinted app.
     */
    public String lastKeyword;
    /**
     * False from requestSearchAds until a SearchResult page arrives. onAdsLoaded uses it to decide
     * between inserting ads at once and buffering them.
     */
    public boolean resultsLoaded = false; // 搜索结果是否已加载
    public ArrayList<AppDetails> pendingPageAds = new ArrayList<>(); // 等待插入的 page ad
    public ArrayList<AppDetails> pendingBigCardAds = new ArrayList<>(); // 等待插入的 bigcard ad
    public Context context;
    /**
     * List type computed from the first page of a search; later pages keep the value from the
     * first page.
     */
    public int itemCount;
    /**
     * Index in appDetails where the newest page begins. Ads are inserted from max(2,
     * adStartPosition), so the first two rows never hold an inserted ad.
     */
    public int adStartPosition = 0; // page ad 插入的起始位置
    /**
     * Shows the keyboard when the field gains focus and hides it when focus leaves, in each case
     * only while the input method manager reports itself active.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() { // 获取焦点就自动弹出键盘，失去焦点自动隐藏键盘
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                if (imm.isActive()) {
                    imm.showSoftInputFromInputMethod(view.getApplicationWindowToken(), 0);
                }
            } else {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }
        }
    };
    /**
     * The keyboard's search key runs a typed search. It returns true so the editor does not handle
     * the action itself, and false for other actions so they keep their default handling.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFrom = 1;
                filterType = 0;
                doSearch();
                return true;
            }
            return false;
        }
    };

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onRetry() {
        // Mode 1 reloads all three feed sources. Mode 2 repeats the search using whatever is in
        // the field now.
        super.onRetry();

        if (1 == mode) {
            loadHomeData();
            loadPagedResults();
            requestRankConfig();
        } else if (2 == mode) {
            doSearch();
        }
    }

    /**
     * 上报当前统计信息
     */
    public final void trackPageView() {
        StatisticsManager.getInstance().trackSimpleEvent("10001", "8_0_1_0_0");
    }

    /**
     * 执行搜索
     */
    public final void doSearch() {
        // Chooses the keyword in this order: the typed text; if the field is empty, a hint that
        // differs from the default hint text (such as the keyword set as hint in
        // onActivityCreated); otherwise none.
        CharSequence keyword = null;
        if (searchEdit != null) {
            if (!TextUtils.isEmpty(searchEdit.getText())) {
                keyword = searchEdit.getText().toString();
                // A typed word that is a configured hot key with a non-empty URL opens that URL
                // and stops here, with no search request. A hot key mapped to an empty URL falls
                // through to a normal search.
                if (isHotKeyword(keyword.toString())) {
                    NineNineConfigBean bean = PortalConfigManager.getInstance().getNineNineConfig();
                    if (bean != null && bean.getHotKeys() != null && bean.getHotKeys().containsKey(keyword.toString())) {
                        String url = bean.getHotKeys().get(keyword.toString());
                        if (!TextUtils.isEmpty(url)) {
                            UrlRouter.openUrl(NineAppsApplication.getAppContext(), url);
                            Map<String, String> map = new HashMap<>();
                            map.put("searchHotKey", keyword.toString());
                            StatisticsManager.getInstance().trackEvent("10001", "144_0_0_0_1", null, map);
                            return;
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(searchEdit.getHint()) && !(searchEdit.getHint().toString().equals(getString(R.string.search_hint_text)))) {
                keyword = searchEdit.getHint().toString();
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword.length());
            }
        }
        // The hint goes back to the default text, so a later empty-field search will not reuse a
        // keyword hint. hintEnabled is cleared so a hint reply still in flight is not shown.
        searchEdit.setHint(R.string.search_hint_text);
        hintEnabled = false;
        // Text that URLUtil treats as an http or https URL is opened as a link rather than
        // searched.
        if (!TextUtils.isEmpty(keyword) && URLUtil.isNetworkUrl(keyword.toString())) {
            LinkUtils.openLink(context, keyword.toString());
            return;
        }

        if (!TextUtils.isEmpty(keyword)) {
            searchKeyword(keyword.toString());
        } else {
            // An empty search sends no request; only this tracking event is recorded.
            StatisticsManager.getInstance().trackSimpleEvent("10001", "8_6_0_0_0");
        }
    }

    /**
     * 放弃hint 取消 popup
     */
    public final void dismissPopup() {
        // popupWindow is set to null only when it was showing. A popup already closed by an
        // outside touch keeps its reference, and the next show call reuses it with a new adapter.
        // Exceptions are logged and ignored.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            if (searchView != null) {
                searchView.setSearchEnabled(false);
            }
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, e);
        }

    }

    public final boolean isHotKeyword(String keyword) {
        // Returns true only when the portal config exists, has a hot-key map, and that map
        // contains the exact keyword; an empty keyword is false.
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        boolean hotThere = false;
        if (PortalConfigManager.getInstance().getNineNineConfig() != null) {
            NineNineConfigBean bean = PortalConfigManager.getInstance().getNineNineConfig();
            if (bean.getHotKeys() != null && bean.getHotKeys().containsKey(keyword)) {
                hotThere = true;
            }
        }
        return hotThere;
    }


    public final void requestSearchHint(String keyword) {
        // Calls made while a hint request is still executing are dropped, not queued, so fast
        // typing can show hints for an earlier prefix. The call is registered with
        // RequestCanceller for this fragment.
        if (TextUtils.isEmpty(keyword) || context == null) {
            return;
        }
        if (null != hintRequest && hintRequest.isExecuting()) {
            return;
        }
        hintRequest = SearchHintRequest.create(context, keyword, this);
        okhttp3.Call request = hintRequest.build();
        RequestCanceller.from(this).bindCancel(request);
    }

    /**
     * 监听软键盘弹出，记录其高度
     */
    public final void registerKeyboardListener() {
        // Measures the keyboard height once. The visible frame shrinks when the keyboard opens, so
        // root height minus visible height gives the keyboard height. For example, a 1920 px root
        // with a 1000 px visible frame gives 920, which is more than 1920 / 3 = 640, so 920 is
        // stored and the listener removes itself. Smaller differences, such as a navigation bar,
        // are ignored and the listener stays.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > screenHeight / 3) {
                    // keyboard is opened

                    keyboardHeight = keypadHeight;
                    LogUtils.logInfo("size--" + keypadHeight);

                    // removeGlobalOnLayoutListener is the name before API 16; both calls remove
                    // this same listener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        // The popup is dismissed along with the keyboard, so no hint or history list is left
        // hanging over the results.
        dismissPopup();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        }
    }

    public final void initSearchView() {


        // The presenter is the SearchBarView made in createPresenter; its input field and
        // container are the anchor and target for everything below.
        searchView = (SearchBarView) getPresenter();
        searchView.setSearchEnabled(false);
        searchView.setActionListener(this);

        searchEdit = searchView.getSearchInput();
        searchBar = searchView.getContainer();
        clearDrawable = getResources().getDrawable(R.drawable.list_item_selected_close_drawable);
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnTouchListener(touchListener);
        searchEdit.setOnFocusChangeListener(focusListener);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchView.setHint(getResources().getString(R.string.search_hint_text));
        // When a search is about to run at once, the keyboard is not raised. Otherwise
        // lastRequestTime is stamped, which makes showSuggestPopup ignore taps for the next 1000
        // ms.
        if (!searchImmediately) {
            lastRequestTime = System.currentTimeMillis();
            showKeyboardDelayed();
        }
    }

    public final void requestSearchAds() {
        // Resetting resultsLoaded first makes any ad batch that arrives before the matching result
        // page wait in the pending lists. Both ad placements are requested with the current
        // keyword, and their results come back through onAdsLoaded.
        resultsLoaded = false;
        AdLoader.loadAdWithCallback("search_result_page_ads", new RequestParams.Builder()
                .addRequestMap("keyword", keyword)
                .build(), this);
        AdLoader.loadAdWithCallback("search_page_bigcard_ads", new RequestParams.Builder()
                .addRequestMap("keyword", keyword)
                .setSupportVideo(true)
                .addRequestMap("video_support_native", "1")
                .addRequestMap("key_ad_choices_switch", "0")
                .build(), this);
    }

    public final void requestRankConfig() {
        // The reply gives a source id, and onResponseSuccess then chains an AppListBySourceRequest
        // for the hot-app list.
        okhttp3.Call request = RankConfigRequest.create(this).build();
        RequestCanceller.from(this).bindCancel(request);
    }

    public final void loadHomeData() {
        // If this fails, onResponseFailure falls back to ResultBus, whose answer arrives in
        // onResult.
        okhttp3.Call request = HotKeywordRequest.createBasic(this).build();
        RequestCanceller.from(this).bindCancel(request);
    }

    public final void loadPagedResults() {
        // Asks for the recommended-app page at the current offset; the reply is appended to or
        // replaces appList depending on that offset.
        okhttp3.Call request = SearchRecommendRequest.create(offset, this).build();
        RequestCanceller.from(this).bindCancel(request);
    }

    // 事件绑定
    public final void bindListeners() {
        // Needs listView, keywordAdapter and resultAdapter to already exist, which is why
        // onActivityCreated calls this only after creating both adapters.
        listView.setLoadingListener(this);
        this.listView.setOnTouchListener(this);
        keywordAdapter.setRetryListener(this);
        keywordAdapter.setAppClickListener(this);
        resultAdapter.setListener(new DetailModuleAdapter.KeywordClickListener() {
            @Override
            public void onKeywordClick(KeyWord keyWord) {
                Map<String, String> map = new HashMap<>();
                map.put("keyword", keyWord.getWord());
                StatisticsManager.getInstance().trackEvent("serach_hotkeywords_click", "8_4_0_0_0", null, map);
                hideKeyboard();

                // Clearing shouldSearch before setText keeps textWatcher from firing a hint
                // request for the word being filled in.
                shouldSearch = false;
                // Jump type 0 searches the word with searchFrom 2. Jump type 1 opens the special
                // page instead. Any other jump type only hides the keyboard and records the click.
                if (keyWord.getJumpType() == 0) {
                    String word = keyWord.getWord();
                    if (TextUtils.isEmpty(word)) {
                        return;
                    }
                    searchEdit.setText(word);
                    searchEdit.setSelection(word.length());
                    searchFrom = 2;
                    filterType = 0;
                    doSearch();
                } else if (keyWord.getJumpType() == 1) {
                    SpecialDetailsActivity.start(context, keyWord.getSpecialUrl(), "");
                }

            }
        });
        resultAdapter.setCallback(new DetailModuleAdapter.DetailCallback() {
        });
        keywordAdapter.setCorrectionListener(new SearchResultAdapter.CorrectionClickListener() {
            @Override
            public void onCorrectionClick(String word, int num) {
                // A correction click searches the suggested word with filterType 1, so the results
                // carry no suggestion row. searchFrom keeps its previous value for tracking.
                searchEdit.setText(word);
                searchEdit.setSelection(word.length());
                filterType = 1;
                doSearch();
            }
        });
    }

    public final void showSuggestPopup() {
        // Does nothing if the fragment is gone, or if less than 1000 ms have passed since
        // lastRequestTime (set in initSearchView).
        if (SystemUtils.isFragmentAlive(SearchFragment.this)) {
            if (System.currentTimeMillis() - lastRequestTime < 1000) {
                return;
            }
        } else {
            return;
        }
        searchView.setSearchEnabled(true);
        View convertView = null;
        // A new popup is inflated only when none is held. Otherwise the existing popup's recycler
        // view gets a new history adapter, which replaces any hint adapter it showed before.
        if (null == popupWindow && null != popupInflater) {
            convertView = popupInflater.inflate(R.layout.search_history_layout, null);
            popupRecyclerView = convertView.findViewById(R.id.result_recycler_list);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            SearchFragment.this.popupRecyclerView.setLayoutManager(manager);
            suggestAdapter = new SearchHistoryAdapter(context);
            SearchFragment.this.popupRecyclerView.setAdapter(suggestAdapter);
            popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            suggestAdapter = new SearchHistoryAdapter(context);
            SearchFragment.this.popupRecyclerView.setAdapter(suggestAdapter);
        }
        if (suggestAdapter != null) {
            suggestAdapter.loadHistory();
            suggestAdapter.setListener(new SearchHistoryAdapter.OnKeywordClickListener() {
                @Override
                public void onKeywordClick(String keyword) {
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    searchFrom = 1;
                    filterType = 0;
                    doSearch();
                    StatisticsManager.getInstance().trackSimpleEvent("10001", "8_11_0_0_2");
                }
            });
        }
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(true);

            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Above API 23, a popup whose content has not been measured yet gets an explicit
            // height. For example, a 1920 px screen minus 51 dp (153 px at density 3) minus a 920
            // px keyboard gives 847 px. Before the keyboard has been measured, keyboardHeight is
            // 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (popupWindow.getContentView().getMeasuredHeight() == 0) {
                    popupWindow.setHeight(DisplayUtil.getScreenHeight(context) - DisplayUtil.dp2px(context, 51.0F) - keyboardHeight);
                }
            }
            if (SystemUtils.isFragmentAlive(SearchFragment.this)) {
                popupWindow.showAsDropDown(searchBar, 0, 0);
                StatisticsManager.getInstance().trackSimpleEvent("10001", "8_11_0_0_1");
            }
            // Any kind of dismissal, including an outside touch, turns the search bar's search
            // state back off, matching the setSearchEnabled(true) call made on show.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    searchView.setSearchEnabled(false);
                }
            });
        }
        // The clear button is wired only on a freshly inflated view; a reused popup keeps the
        // listener set when it was first built.
        if (null != convertView) {
            convertView.findViewById(R.id.popup_btn_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup();
                }
            });
        }
    }

    /**
     * 延迟200毫秒弹起键盘
     */
    public final void showKeyboardDelayed() {

        final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The 200 ms delay gives the view time to attach before focus and the keyboard are
        // requested.
        searchEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                searchEdit.requestFocus();
                inputManager.showSoftInput(searchEdit, 0);

            }
        }, 200);
    }

    /**
     * 根据列表模式，更新列表适配器
     */
    public final void updateListMode() {
        // Mode 1 shows the feed with pull-to-refresh and no load-more. Mode 2 shows results with
        // load-more and no pull-to-refresh. Other mode values leave the list unchanged.
        if (1 == mode) {
            listView.setAdapter(resultAdapter);
            listView.setPullRefreshEnabled(true);
            listView.setLoadingMoreEnabled(false);
        } else if (2 == mode) {
            listView.setAdapter(keywordAdapter);
            listView.setLoadingMoreEnabled(true);
            listView.setPullRefreshEnabled(false);

        }
    }

    public final void submitHotApps() {
        // The hot-app wrap uses type 3 and order 0; findWrap by type decides whether it is added
        // or replaced, so repeated loads never stack duplicate sections.
        DetailWrapData<List<AppDetails>> data = new DetailWrapData<List<AppDetails>>(3, hotAppList);
        data.extra = sourceId;
        data.order = 0;
        if (resultAdapter.findWrap(3) == null) {
            resultAdapter.addWrap(data);
        } else {
            resultAdapter.updateWrap(data);
        }
        resultAdapter.refresh();
    }

    public final void submitAppList() {
        // The recommended-app wrap uses type 2 and order 2, below the hot keywords (order 1 from
        // the network, 0 from ResultBus) and the hot apps (order 0).
        DetailWrapData<List<AppDetails>> data = new DetailWrapData<List<AppDetails>>(2, appList);
        data.order = 2;
        if (resultAdapter.findWrap(2) == null) {
            resultAdapter.addWrap(data);
        } else {
            resultAdapter.updateWrap(data);
        }
        resultAdapter.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initSearchView must come first because it sets searchEdit and searchView, which the rest
        // of this method and the listeners use.
        initSearchView();
        registerKeyboardListener();
        resultAdapter = new DetailModuleAdapter(context, com.bumptech.glide.Glide.with(context), getTrackInfo());
        listView.setLayoutManager(new LinearLayoutManager(context));
        keywordAdapter = new SearchResultAdapter(context, com.bumptech.glide.Glide.with(context), getTrackInfo());
        listView.setItemAnimator(null);
        bindListeners();
        loadHomeData();
        loadPagedResults();
        requestRankConfig();
        // A keyword passed in the arguments is searched at once when searchImmediately is set.
        // Otherwise it only becomes the hint, and doSearch uses it later if the field is still
        // empty.
        if (!TextUtils.isEmpty(keyword)) {
            if (searchImmediately) {
                searchFrom = 3;
                shouldSearch = false;
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword.length());
                doSearch();
            } else {
                searchFrom = 3;
                searchView.setHint(keyword);
            }
        }
        updateListMode();
        trackPageView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        popupInflater = LayoutInflater.from(context);
        setHasHeader(true);
        Bundle args = getArguments();
        if (args != null) {
            // Both values come from the fragment arguments; a missing key leaves keyword null and
            // searchImmediately false.
            keyword = args.getString("key_home_hot_word");
            searchImmediately = args.getBoolean("key_search_immediately");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here means the popup window does not outlive the fragment that anchored it.
        dismissPopup();
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
        // Replies that arrive after the fragment is gone are ignored.
        if (!SystemUtils.isFragmentAlive(SearchFragment.this)) {
            return;
        }

        if (request instanceof SearchRequest) {
            if (!shouldSearch) {
                shouldSearch = true;
            }
            // A failed later page only ends the load-more spinner with a failure. A failed first
            // page replaces the screen with the network error view.
            if (pageNumber != 1 && listView != null) {
                listView.loadMoreComplete(false);
            } else {
                showNetError();
            }
        } else if (request instanceof SearchHintRequest) {
            dismissPopup();
        } else if (request instanceof HotKeywordRequest) {
            // Asks ResultBus for hot words under key 4 when the network call fails; the list comes
            // back through onResult.
            ResultBus.request(4, this);
        }
    }

    @Override
    public void onResponseSuccess(Object data, Object request, boolean isFromCache) {
        if (!SystemUtils.isFragmentAlive(SearchFragment.this)) {
            return;
        }

        // 搜索结果
        if (request instanceof SearchRequest) {
            SearchRequest searchRequest = (SearchRequest) request;
            // Any search reply ends the programmatic-search state, so later typing fires hint
            // requests again.
            if (!shouldSearch) {
                shouldSearch = true;
            }
            hintEnabled = false;
            // A null first page shows the empty view; a null later page marks the list as having
            // no more items.
            if (null == data) {
                if (pageNumber == 1) {
                    showEmpty();
                } else {
                    listView.noMoreLoading();
                }
            } else {
                showContent();
                // 搜索结果
                if (data instanceof SearchResult) {
                    // Results now exist, so later ad batches are inserted directly instead of
                    // waiting. Any open hint or history popup is closed.
                    resultsLoaded = true;
                    dismissPopup();
                    SearchResult result = (SearchResult) data;
                    if (pageNumber != 1) {
                        listView.loadMoreComplete(true);
                    } else {
                        // The list type is computed only on the first page, and tracking runs only
                        // when shouldSearch was already true when the reply arrived; searches
                        // started from feed keywords, links, hint words or retries clear it and so
                        // are not tracked here.
                        itemCount = keywordAdapter.computeListType(result.getList());
                        if (shouldSearch) {
                            trackEventByType(itemCount, searchRequest.keyword);
                        }
                    }
                    if (null != keywordAdapter) {
                        setListVisible(false);

                        if (itemCount == 1 && (!adShown)) {
                            adShown = true;
                        }

                        List<AppDetails> rs = result.getList();

                        // On the first page, an empty AppDetails is inserted right after the first
                        // result whose publish id matches a special-style app that has recommended
                        // apps. The labeled continue moves on to the next special app after one
                        // insert. For example, [A,B,C] with B special gives [A,B,empty,C].
                        if (pageNumber == 1) {
                            List<SearchResult.SpecialStyleApp> specialStyleApps = result.specialStyleApps;
                            if (specialStyleApps != null) {
                                // 带推荐应用的特殊样式应用后面插入一个空的占位项
                                addEmptyApps:
                                for (SearchResult.SpecialStyleApp app : specialStyleApps) {
                                    if (ListUtils.isListEmpty(app.getRecommendApps())) {
                                        continue;
                                    }
                                    for (int i = 0; i < rs.size(); i++) {
                                        AppDetails details = rs.get(i);
                                        if (app.getPublishId().equals(details.getPublishId())) {
                                            rs.add(i + 1, new AppDetails());
                                            continue addEmptyApps;
                                        }
                                    }
                                }
                            }

                            // A non-empty correction with filterType 0 adds an empty row at index
                            // 0 for the suggestion. Continuing the example, [A,B,empty,C] becomes
                            // [empty,A,B,empty,C].
                            if (!TextUtils.isEmpty(result.correctKeyWord) && filterType == 0) {
                                // 需要在结果上方多加个suggestion，用一个空的app占位
                                rs.add(0, new AppDetails());
                            }

                            keywordAdapter.clearSpecialApps();
                        }
                        if (ListUtils.isListNotEmpty(rs)) {
                            // The start index is taken before the page is appended, and pageNumber
                            // is incremented after. Buffered ads are then placed in page
                            // pageNumber - 2 from max(2, adStartPosition): for the first page,
                            // page 0 from index 2.
                            adStartPosition = appDetails.size();
                            appDetails.addAll(rs);
                            pageNumber++;
                            if (!pendingPageAds.isEmpty()) {
                                // Only page ads are checked for duplicates: a page ad whose
                                // package is already listed replaces that row and is dropped from
                                // the batch. Big-card ads are inserted without this check.
                                removeDuplicateApps(appDetails, pendingPageAds);
                                AdListUtils.applyBatchId(rs, pendingPageAds);
                                AdListUtils.insertAds("search_result_page_ads", appDetails, pendingPageAds, pageNumber - 2, Math.max(2, adStartPosition), true);
                                // Each pending list is cleared after insertion, so a buffered
                                // batch is used once.
                                pendingPageAds.clear();
                            }
                            if (!pendingBigCardAds.isEmpty()) {
                                AdListUtils.applyBatchId(rs, pendingBigCardAds);
                                AdListUtils.insertAds("search_page_bigcard_ads", appDetails, pendingBigCardAds, pageNumber - 2, Math.max(2, adStartPosition), false);
                                pendingBigCardAds.clear();
                            }
                        }

                        // The adapter gets the full accumulated list, with the suggestion word and
                        // the special apps replaced, on every page.
                        keywordAdapter.setKeyword(searchRequest.keyword);
                        keywordAdapter.setSuggestion(result.correctKeyWord);
                        keywordAdapter.setListOffset(filterType);
                        keywordAdapter.addSpecialApps(result.specialStyleApps);
                        keywordAdapter.setAppList(appDetails, searchFrom);
                    } else {
                        setListVisible(true);
                    }
                }
            }
        } else if (request instanceof HotKeywordRequest) {

            if (data instanceof List) {
                // Hot keywords from the network go in as type 1 with order 1, replacing any type 1
                // wrap that came from ResultBus.
                List<HotKeyWordWithTag> hotKeys = (List<HotKeyWordWithTag>) data;
                DetailWrapData<List<HotKeyWordWithTag>> listData = new DetailWrapData<List<HotKeyWordWithTag>>(1, hotKeys);
                listData.order = 1;
                if (resultAdapter.findWrap(1) == null) {
                    resultAdapter.addWrap(listData);
                } else {
                    resultAdapter.updateWrap(listData);
                }
                resultAdapter.refresh();
            }
        } else if (request instanceof SearchHintRequest) {
            if (data == null || !(data instanceof SearchHint)) {
                dismissPopup();
                return;
            }
            SearchHint hint = (SearchHint) data;
            SearchHintRequest csRequest = (SearchHintRequest) request;
            // The popup closes when the hint has no apps and no words, or when hintEnabled was
            // cleared by a search or by emptying the field.
            if (!(ListUtils.isListNotEmpty(hint.getSearchHintAppList()) || ListUtils.isListNotEmpty(hint.getSearchHintWords())) || !hintEnabled) {
                dismissPopup();
            } else {
                showSearchHint(hint);
                Map<String, String> map = new HashMap<>();
                // lastKeyword changes only when a hint is actually shown with a non-empty keyword;
                // onAppClick reports it.
                if (!TextUtils.isEmpty(csRequest.keyword)) {
                    lastKeyword = csRequest.keyword;
                    map.put("keyword", lastKeyword);
                }
                StatisticsManager.getInstance().trackEvent("10010", "8_4_0_0_0", null, map);
            }
        } else if (request instanceof SearchRecommendRequest) {
            if (data == null) {
                return;
            }
            List<AppDetails> receiveAppList = (List) data;
            // Offset 0 means this reply answers a refresh or the first load, so the refresh
            // spinner is ended; any other offset ends a load-more.
            if (offset == 0) {
                listView.refreshComplete();
            } else {
                listView.loadMoreComplete(true);
            }

            if (ListUtils.isListNotEmpty(receiveAppList)) {
                // to app list
                if (appList == null || offset == 0) {
                    appList = receiveAppList;
                } else {
                    appList.addAll(receiveAppList);
                }
                // The offset advances by a fixed 10 for any non-empty reply, however many apps it
                // held.
                offset += 10;
                // The ad count for this placement comes from remote config (default 0), and
                // fetchAds is given the whole accumulated appList, not just the new page.
                List<AppDetails> ads = AdLoader.fetchAds("search_page_ads", "", AdRemoteConfigManager.INSTANCE.getConfigValue("search_page_ads", 0), appList);
                if (!ads.isEmpty()) {
                    AdListUtils.applyBatchId(appList, ads);
                    AdListUtils.insertAds("search_page_ads", appList, ads, 0);
                }
                submitAppList();
            } else {
                listView.noMoreLoading();
            }
        } else if (request instanceof RankConfigRequest) {
            if (data == null) {
                return;
            }
            List<RankConfigModel> rankConfigList = (ArrayList) data;
            if (ListUtils.isListEmpty(rankConfigList)) {
                return;
            }
            // Only the first config entry is used, and its hot-app list is requested with a size
            // of 10.
            sourceId = rankConfigList.get(0).sourceId;
            okhttp3.Call call = AppListBySourceRequest.create(sourceId, String.valueOf(10), this).build();
            RequestCanceller.from(this).bindCancel(call);
        } else if (request instanceof AppListBySourceRequest) {
            if (data == null) {
                return;
            }
            hotAppList = (List) data;
            // The hot-app list gets the same placement ads as the recommended apps before it is
            // shown; an empty or null list is not submitted.
            if (ListUtils.isListNotEmpty(hotAppList)) {
                List<AppDetails> ads = AdLoader.fetchAds("search_page_ads", "", AdRemoteConfigManager.INSTANCE.getConfigValue("search_page_ads", 0), hotAppList);
                if (!ads.isEmpty()) {
                    AdListUtils.applyBatchId(hotAppList, ads);
                    AdListUtils.insertAds("search_page_ads", hotAppList, ads, 0);
                }
                submitHotApps();
            }

        }
    }

    public float touchDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On the result list, a vertical move of more than 60 px between down and up hides the
        // keyboard. Returning false lets the list scroll normally.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float moveY = event.getY();
                if (Math.abs(moveY - touchDownY) > 60) {
                    hideKeyboard();
                }
                break;
        }
        return false;
    }


    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An up event within 100 px of the field's right edge, while text is present, counts
            // as a tap on the clear icon. It clears the text and returns to mode 1.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int w = v.getWidth();
                int x = (int) event.getX();
                if (x > w - 100 && !TextUtils.isEmpty(searchEdit.getText())) {
                    setListVisible(false);
                    String keyWord = searchEdit.getText().toString();
                    searchEdit.setText("");
                    Map<String, String> pair = new HashMap<>(1);
                    pair.put("keyWord", keyWord);
                    StatisticsManager.getInstance().trackEvent("10001", "8_15_1_0_2", null, pair);
                    int inputType = searchEdit.getInputType();
                    // Switching the input type to TYPE_NULL while the field handles this touch
                    // keeps the keyboard from opening for the clear tap; the old type is then
                    // restored.
                    searchEdit.setInputType(InputType.TYPE_NULL);
                    searchEdit.onTouchEvent(event);
                    searchEdit.setInputType(inputType);
                    mode = 1;
                    updateListMode();
                    return true;
                } else {
                    // Any other tap asks for hints when there is text, and opens the history popup
                    // when the field is empty and no popup is showing. Returning false keeps the
                    // field's own cursor handling.
                    String word = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(word)) {
                        dismissPopup();
                        requestSearchHint(word);
                    } else {
                        if (popupWindow == null || !popupWindow.isShowing()) {
                            showSuggestPopup();
                        }
                    }
                }
            }
            return false;
        }
    };
    public TextWatcher textWatcher = new TextWatcher() {
        // Tracks whether the clear icon is off, so the drawable is only changed when the field
        // switches between empty and non-empty.
        public boolean clearIconHidden = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) { // 字符数为零，隐藏右侧清除图标
            // Emptying the field removes the icon and turns hints off, but only on the change from
            // non-empty to empty.
            if (TextUtils.isEmpty(s)) {
                if (!clearIconHidden) {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null);
                    clearIconHidden = true;
                    setListVisible(true);
                    hintEnabled = false;
                }
            } else { // 字符数大于零，显示右侧清除图标
                if (clearIconHidden) {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, clearDrawable, null);
                    searchEdit.setCompoundDrawablePadding(0);
                    clearIconHidden = false;
                }
                // Each non-empty change turns hints on and, unless a programmatic search cleared
                // shouldSearch, asks for hints for the whole current text.
                hintEnabled = true;
                if (shouldSearch) {
                    requestSearchHint(s.toString());
                }
            }
        }
    };


    @Override
    public void onWordClick(String word) {
        // A hint word goes straight to searchKeyword, so it skips doSearch's hot-key and URL
        // checks. shouldSearch is cleared so setText does not send another hint request.
        searchFrom = 5;
        shouldSearch = false;
        searchEdit.setText(word);
        searchEdit.setSelection(word.length());
        searchKeyword(word);
    }


    /**
     * Set in initSearchView; showSuggestPopup uses it to ignore taps for 1000 ms after the view
     * opens.
     */
    public long lastRequestTime;

    @Override
    public void onLoadMore() {
        // Mode 1 loads the next recommended page and reloads the rank config, which refetches the
        // hot apps.
        if (1 == mode) {
            loadPagedResults();
            requestRankConfig();
        } else if (2 == mode) {
            // Mode 2 needs a current keyword and asks for page pageNumber, which was incremented
            // after the last non-empty page.
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            hideKeyboard();
            SearchRequest request = SearchRequest.create(keyword, pageNumber, filterType, this);
            request.keyword = keyword;
            request.build();
            keywordAdapter.setKeyword(keyword);
            // Ads are requested again for each page. resultsLoaded is reset, so the new batch
            // waits until this page arrives and is then placed at page index pageNumber - 2.
            requestSearchAds();

            HashMap<String, String> pair = new HashMap<>(1);
            pair.put("page", String.valueOf(pageNumber));
            pair.put("keyWord", keyword);
            StatisticsManager.getInstance().trackEvent("10001", "8_15_1_0_3", null, pair);
        }
    }

    /**
     * 保存搜索历史，去重并把最新的放在最前，本地持久化
     */
    public final void saveSearchHistory(String keyword) {

        // The limit comes from preferences, defaulting to 3. History is stored as a comma-joined
        // string with a trailing comma, and split drops the empty last piece.
        int historyCount = PrefsStore.getInt(NineAppsApplication.getAppContext(), "key_search_history_count", 3);
        if (keyword == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        String history = PrefsStore.getStringOrNull(context, "key_search_history");
        if (TextUtils.isEmpty(history)) {
            PrefsStore.putStringInAppPrefs(context, "key_search_history", keyword + ",");
        } else {
            List<String> commandList = new ArrayList<String>(Arrays.asList(
                    history.split(",")));
            StringBuilder sb = new StringBuilder();
            // A keyword already present moves to the front and the size stays the same. For
            // example, "a,b,c," saving "b" gives "b,a,c,".
            if (commandList.contains(keyword)) {
                commandList.remove(keyword);
                commandList.add(0, keyword);
                for (int i = 0; i < commandList.size(); i++) {
                    sb.append(commandList.get(i));
                    sb.append(",");
                }
                PrefsStore.putStringInAppPrefs(context, "key_search_history", sb.toString());
            } else {
                // A new keyword drops the last entry when the list is at or over the limit, then
                // goes first. For example, "a,b,c," with limit 3 saving "d" gives "d,a,b,". A list
                // longer than the limit shrinks by only one entry per save.
                if (commandList.size() >= historyCount) {
                    commandList.remove(commandList.size() - 1);
                    commandList.add(0, keyword);
                } else {
                    commandList.add(0, keyword);
                }
                for (int i = 0; i < commandList.size(); i++) {
                    sb.append(commandList.get(i));
                    sb.append(",");
                }
                PrefsStore.putStringInAppPrefs(context, "key_search_history", sb.toString());
            }
        }
    }

    public final void searchKeyword(String keyword) {
        this.keyword = keyword;
        // Starts a fresh search: page 1, an empty result list, the list scrolled to the top and
        // the loading view shown, before the request is sent.
        pageNumber = 1;
        hideKeyboard();
        if (appDetails != null) {
            appDetails.clear();
        }
        listView.reset();
        listView.getLayoutManager().scrollToPosition(0);
        showLoading();
        SearchRequest request = SearchRequest.create(keyword, pageNumber, filterType, this);
        okhttp3.Call call = request.build();
        RequestCanceller.from(this).bindCancel(call);
        // Ads are requested alongside the first page. The switch to mode 2 and the history save
        // come after the request.
        requestSearchAds();
        keywordAdapter.setKeyword(keyword);
        mode = 2;
        updateListMode();
        saveSearchHistory(keyword);
    }

    @Override
    public void onRetry(String word) {
        // A retry with an empty word does nothing. Otherwise it runs a typed-style search with
        // searchFrom 1 and filterType 0, and without a hint request from setText.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        shouldSearch = false;
        searchEdit.setText(word);
        searchEdit.setSelection(word.length());
        searchFrom = 1;
        filterType = 0;
        doSearch();
    }

    /**
     * Stays 0 until registerKeyboardListener sees the keyboard open; popup heights subtract it.
     */
    public int keyboardHeight;

    public final void showSearchHint(SearchHint hint) {
        try {
            // Builds or reuses the popup the same way showSuggestPopup does, but without the 1000
            // ms guard. Any exception is logged and the popup is left as it was.
            if (!SystemUtils.isFragmentAlive(SearchFragment.this)) {
                return;
            }
            searchView.setSearchEnabled(true);
            View w = null;
            if (null == popupWindow && null != popupInflater) {
                w = popupInflater.inflate(R.layout.search_history_layout, null);
                popupRecyclerView = w.findViewById(R.id.result_recycler_list);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                SearchFragment.this.popupRecyclerView.setLayoutManager(manager);
                hintAdapter = new SearchHintAdapter(getActivity(), com.bumptech.glide.Glide.with(SearchFragment.this), getTrackInfo());
                SearchFragment.this.popupRecyclerView.setAdapter(hintAdapter);
                popupWindow = new PopupWindow(w, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // Reusing a held popup swaps its adapter for a new hint adapter, replacing a
                // history list if one was showing.
                hintAdapter = new SearchHintAdapter(getActivity(), com.bumptech.glide.Glide.with(SearchFragment.this), getTrackInfo());
                SearchFragment.this.popupRecyclerView.setAdapter(hintAdapter);
            }
            if (hintAdapter != null) {
                hintAdapter.setSearchHint(hint);
                hintAdapter.setListener(this);
            }
            if (popupWindow != null) {
                popupWindow.setOutsideTouchable(true);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (popupWindow.getContentView().getMeasuredHeight() == 0) {
                        popupWindow.setHeight(DisplayUtil.getScreenHeight(context) - DisplayUtil.dp2px(context, 51.0F) - keyboardHeight);
                    }
                }
                if (SystemUtils.isFragmentAlive(SearchFragment.this)) {
                    popupWindow.showAsDropDown(searchBar, 0, 0);
                }
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        searchView.setSearchEnabled(false);
                    }
                });
            }
            if (null != w) {
                w.findViewById(R.id.popup_btn_clear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissPopup();
                    }
                });
            }
            // Each hinted app with hit type 2 records its own tracking event with its package
            // name.
            List<SearchHintApp> apps = hint.getSearchHintAppList();
            if (apps != null) {
                for (SearchHintApp app : apps) {
                    if (app.getSearchHitType() == 2) {
                        StatisticsManager.getInstance().trackEventWithExtra("10010", "8_4_4_0_0", app.getPackageName());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, e);
        }
    }


    public List<HotKeyWordWithTag> parseHotWords(String content) {
        // Expects a JSON object with a "data" array. An empty array gives an empty list; any parse
        // error returns null, which onResult ignores.
        List<HotKeyWordWithTag> wordList = new ArrayList<>();
        try {
            // getAsJsonArray returns null when "data" is missing; the size call then throws, and
            // the catch returns null.
            JsonArray rs = new JsonParser().parse(content).getAsJsonObject().getAsJsonArray("data");
            for (int i = 0; i < rs.size(); i++) {
                JsonObject data = rs.get(i).getAsJsonObject();
                HotKeyWordWithTag wordWithTag = new Gson().fromJson(data, HotKeyWordWithTag.class);
                wordList.add(wordWithTag);
            }
            return wordList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        // getPresenter in initSearchView returns this SearchBarView.
        return new SearchBarView(context);
    }

    @Override
    public void onAction(View view) {
        // the search bar hands on the taps of its search button, search_icon
        if (view.getId() == R.id.search_icon) {
            searchFrom = 1;
            filterType = 0;
            doSearch();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Only a link with a non-empty keyWord query parameter starts a search, with searchFrom 4.
        // Any intent that carries a URI is also tracked as a page view, even without a keyword.
        if (LinkIntents.isEmptyUri(uri)) {
            return;
        }
        keyword = uri.getQueryParameter("keyWord");
        if (!TextUtils.isEmpty(keyword)) {
            shouldSearch = false;
            searchFrom = 4;
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            doSearch();
            // The keyboard is hidden again 300 ms later, but only if the fragment is still alive
            // then.
            BaseApplication.postToMainHandlerDelayed(new Runnable() {
                @Override
                public void run() {

                    if (SystemUtils.isFragmentAlive(SearchFragment.this)) {
                        hideKeyboard();
                    }
                }
            }, 300L);
        }
        trackPageView();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh applies only to mode 1. It restarts the recommended list at offset 0 and
        // reloads the hot apps.
        if (mode == 1) {
            offset = 0;
            loadPagedResults();
            requestRankConfig();
        }
    }

    @Override
    public void onResult(List<HotKeyWordWithTag> hotWordWithTags) {
        // The ResultBus fallback fills the same type 1 wrap with order 0; a null list or a gone
        // fragment is ignored.
        if (hotWordWithTags != null && SystemUtils.isFragmentAlive(SearchFragment.this)) {
            setListVisible(true);
            DetailWrapData<List<HotKeyWordWithTag>> listData = new DetailWrapData<List<HotKeyWordWithTag>>(1, hotWordWithTags);
            listData.order = 0;
            if (resultAdapter.findWrap(1) == null) {
                resultAdapter.addWrap(listData);
            } else {
                resultAdapter.updateWrap(listData);
            }
            resultAdapter.refresh();
        }
    }

    /**
     * The argument is not read; every call makes the list visible.
     */
    public final void setListVisible(boolean adapter) {
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAppClick(AppDetails detail, SearchHintApp app) {
        // A hinted-app tap closes the popup and opens the detail page. Its track code depends on
        // whether the hint hit type is 2.
        if (detail == null || context == null) {
            return;
        }
        dismissPopup();

        HashMap<String, String> map;

        map = new HashMap<>();
        map.put("keyword", lastKeyword);
        String track = "8_4_0_0_0";
        if (app != null && app.getSearchHitType() == 2) {
            track = "8_4_4_0_0";
        }
        AppDetailActivity.startWithMap(context, detail, track, map);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // bindViews runs before the view is returned, so listView exists by the time
        // onActivityCreated uses it.
        final View rootView = inflater.inflate(R.layout.fragment_search_copy, null);
        bindViews(rootView);
        return rootView;
    }

    public void bindViews(View rootView) {
        listView = rootView.findViewById(R.id.search_result_list);
    }

    @Override
    public void onAppClick(View v, ViewGroup parent, AppDetails detail, int pos, int type, String position, int searchType) {
        if (detail == null || context == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>(1);
        // The reported position is searchType + 1, and the keyword is the one keywordAdapter was
        // last given.
        map.put("position", String.valueOf(searchType + 1));
        if (keywordAdapter != null) {
            map.put("keyword", keywordAdapter.getKeyword());
        }
        AppDetailActivity.startDetailWithTransitionAndMap(context, detail, parent, v, position, map);
    }

    public final void trackEventByType(int type, String keword) {

        // Only list types 1 to 3 record an event; any other type records nothing.
        if (1 == type) {
            trackSearchEvent("8_2_1_0_0", "8_1_1_0_0", "8_3_1_0_0", "8_5_1_0_0", "8_4_1_0_0", keword);
        } else if (2 == type) {
            trackSearchEvent("8_2_2_0_0", "8_1_2_0_0", "8_3_2_0_0", "8_5_2_0_0", "8_4_2_0_0", keword);
        } else if (3 == type) {
            trackSearchEvent("8_2_3_0_0", "8_1_3_0_0", "8_3_3_0_0", "8_5_3_0_0", "8_4_3_0_0", keword);
        }
    }

    public final void trackSearchEvent(String trackCode1, String trackCode2, String trackCode3, String trackCode4, String trackCode5, String keyword) {

        // The five codes line up with searchFrom 1 to 5; any other searchFrom gives a null code.
        String trackCode = selectTrackCode(trackCode1, trackCode2, trackCode3, trackCode4, trackCode5);

        StatisticsManager.getInstance().trackEventWithParam("10001", trackCode, null, keyword);
    }

    /**
     * 按搜索来源选出对应的统计码
     */
    public final String selectTrackCode(String trackCode1, String trackCode2, String trackCode3, String trackCode4, String trackCode5) {
        String trackCode = null;
        if (searchFrom == 1) {
            trackCode = trackCode1;
        } else if (searchFrom == 2) {
            trackCode = trackCode2;
        } else if (searchFrom == 3) {
            trackCode = trackCode3;
        } else if (searchFrom == 4) {
            trackCode = trackCode4;
        } else if (searchFrom == 5) {
            trackCode = trackCode5;
        }
        return trackCode;
    }

    @Override
    public void onAdsLoaded(String placementId, List<? extends AppDetails> adDetails) {
        // Batches that arrive after the activity is finishing or destroyed are dropped;
        // isDestroyed exists only from API 17.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
            return;
        }
        if ("search_result_page_ads".equals(placementId)) {
            // Each new batch replaces the buffered one, so only the latest batch per placement
            // waits. When results exist, the batch is merged at once and the adapter is refreshed.
            pendingPageAds.clear();
            if (resultsLoaded) {
                removeDuplicateApps(appDetails, adDetails);
                AdListUtils.applyBatchId(appDetails, adDetails);
                // pageNumber - 2 is clamped at 0 so a batch that lands before any page has been
                // appended still targets page 0.
                AdListUtils.insertAds("search_result_page_ads", appDetails, adDetails, Math.max(0, pageNumber - 2), Math.max(2, adStartPosition), true);
                keywordAdapter.setAppList(appDetails, searchFrom);
            } else {
                pendingPageAds.addAll(adDetails);
            }
        } else if ("search_page_bigcard_ads".equals(placementId)) {
            pendingBigCardAds.clear();
            for (AppDetails adDetail : adDetails) {
                // Big-card ads are marked with ad type -3 before being inserted or buffered.
                adDetail.setAdType(-3);
            }
            if (resultsLoaded) {
                AdListUtils.applyBatchId(appDetails, adDetails);
                AdListUtils.insertAds("search_page_bigcard_ads", appDetails, adDetails, Math.max(0, pageNumber - 2), Math.max(2, adStartPosition), false);
                keywordAdapter.setAppList(appDetails, searchFrom);
            } else {
                pendingBigCardAds.addAll(adDetails);
            }
        }
    }

    /**
     * 广告包名与内容包名重复时，用广告替换列表中的内容项，并把它从待插入的广告中移除
     */
    public final void removeDuplicateApps(List<AppDetails> apps, List<? extends AppDetails> ads) {
        // For each ad, scans the list and replaces the first entry with the same package name by
        // the ad, then removes that ad from the batch. Null entries and entries already placed as
        // big-card ads are skipped. For example, apps [X(p), Y] and ads [Ad(p), Ad(q)] become
        // [Ad(p), Y] and [Ad(q)].
        if (apps == null || ads == null) {
            return;
        }
        Iterator<? extends AppDetails> it = ads.iterator();
        while (it.hasNext()) {
            AppDetails ad = it.next();
            for (int i = 0; i < apps.size(); i++) {
                AppDetails appDetails = apps.get(i);
                if (appDetails == null) {
                    continue;
                }

                if (appDetails.getAdPluginInfo() != null && TextUtils.equals(appDetails.getAdPluginInfo().getPlacement_id(), "search_page_bigcard_ads")) {
                    continue;
                }

                if (TextUtils.equals(ad.getPackageName(), appDetails.getPackageName())) {
                    LogUtils.logInfo("removeDuplicate", ad.getTitle() + ", " + appDetails.getTitle() + " duplicate.");
                    // Removing through the iterator keeps the outer loop valid. The ads list
                    // therefore has to support removal.
                    it.remove();
                    apps.set(i, ad);
                    break;
                }
            }
        }
    }

}
