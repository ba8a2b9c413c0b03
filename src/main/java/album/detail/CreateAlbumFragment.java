/*
 * Screen for building an album of apps with a title and description. It runs in one of three
 * modes, read from the "mode_type" extra in onNewIntent: a new album, editing a published album,
 * or resuming a saved draft. Editing first fetches the album's details through UpdatePageRequest
 * and copies each app's package and description into originalApps. Submitting sends
 * CreateAlbumRequest, or in edit mode an UpdateAlbumRequest carrying the list collectChangedApps
 * builds. Both request kinds answer in onResponseSuccess or onResponseFailure, which close the
 * loading dialog and then finish the activity or offer a retry. Leaving with any input entered
 * offers to save a draft through DraftStore.
 */
package album.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.RequestManager;

import app.fragment.BaseStateFragment;
import app.net.BaseRequest;
import app.dialog2.ConfirmDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.widget.BaseCardView;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ToolbarView;
import app.util2.DisplayUtil;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import app.album.adapter.AppDescAdapter;
import app.album.local.AlbumStatusManager;
import app.album.local.DraftStore;
import app.album.local.UserProfileStore;
import app.stat2.StatisticsManager;
import app.ugc.album.request.CreateAlbumRequest;
import app.ugc.album.request.UpdateAlbumRequest;
import app.ugc.album.request.UpdatePageRequest;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.activity.AlbumDetailActivity;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.AppInfo;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mode constants drive onClick, onNewIntent and onRetry: MODE_CREATE and MODE_FROM_DRAFT both
 * submit through CreateAlbumRequest, MODE_POLISH through UpdateAlbumRequest, and any other value
 * read from the intent submits nothing.
 */
public class CreateAlbumFragment extends BaseStateFragment
        implements View.OnClickListener, AppSelectFragment.SelectionCallback, BaseRequest.Callback {

    //新建专辑
    private static final int MODE_CREATE = 101;
    //编辑已发布的专辑
    private static final int MODE_POLISH = 102;
    //从草稿编辑
    private static final int MODE_FROM_DRAFT = 103;

    public EditText titleEdit;
    public EditText descEdit;
    public XRecyclerView recyclerView;
    public Button submitButton;

    /**
     * Renders selectedApps under the header row; a replaced or extended selection is passed to
     * setData so the list shows it.
     */
    public AppDescAdapter appAdapter;
    /**
     * 当前已选择的应用
     */
    public List<AppInfo> selectedApps = new ArrayList<>();
    /**
     * 专辑应用的旧数据。用于比对那些应用是新增的，那些应用是删除的，以及那些应用的描述被修改了
     */
    public HashMap<String, AppInfo> originalApps = new HashMap<>();
    /**
     * Starts as MODE_CREATE and is overwritten only from intent extras in onNewIntent.
     */
    public int mode = MODE_CREATE;
    /**
     * Album from the "app_album" extra; it stays null for a fresh album, which makes confirmQuit
     * generate a new draft id and keeps onClick out of the update branch.
     */
    public AppAlbum album;
    public RequestManager requestManager;
    /**
     * These three flags are set only by collectChangedApps and read by reportEdits, which is why
     * onClick collects changes before reporting.
     */
    public boolean appDescChanged;
    public boolean appAdded;
    public boolean appRemoved;
    //页面来源
    public String source;
    /**
     * Created on the first submit and made non-cancelable; dismissLoadingDialog checks null and
     * visibility so any callback can call it.
     */
    public LoadingDialog loadingDialog;


    public static CreateAlbumFragment newInstance() {
        return new CreateAlbumFragment();
    }

    @Override
    public void onRetry() {
        // Only edit mode has a remote request to repeat; create and draft modes rely on the base
        // retry alone.
        super.onRetry();
        if (mode == MODE_POLISH) {
            //编辑专辑模式，重新请求专辑详情页
            fetchAlbumDetail();
        }
    }

    /**
     * Both page-state overrides close the submit dialog, so switching to content or error never
     * leaves it on screen.
     */
    @Override
    public void showContent() {
        super.showContent();
        //隐藏loading
        dismissLoadingDialog();

    }

    @Override
    public void showNetError() {
        super.showNetError();
        //隐藏loading
        dismissLoadingDialog();
    }

    /**
     * Submit is enabled exactly when at least one app is selected; called after a selection
     * arrives and at the end of onNewIntent.
     */
    public void updateSubmitButton() {
        if (selectedApps.size() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Title is checked before description and both failures share one toast; whitespace-only text
     * counts as empty because of trim. Used both before submitting and before opening the app
     * picker.
     */
    public final boolean validateInput() {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(getContext(), R.string.empty_title_desc_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(descEdit.getText().toString().trim())) {
            Toast.makeText(getContext(), R.string.empty_title_desc_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * 来源为专辑详情页时，退出后打开我的专辑页
     */
    public final void navigateBackToSource() {
        // Only the album detail screen as source leads to the My albums list; a null, empty or
        // other source does nothing.
        if (!TextUtils.isEmpty(source)) {
            if (source.equals(AlbumDetailActivity.class.getName())) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", AlbumCommonActivity.TYPE_MY);
                AlbumCommonActivity.start(getContext(), bundle);
            }
        }
    }

    /**
     * Compares selectedApps with originalApps by package name and tags each difference in status:
     * 1 for a changed description, 2 for an app absent from the original, -1 for an original app
     * no longer selected. With originals A("x") and B and a selection of A("y") and C, the result
     * is A with 1, C with 2 and B with -1.
     */
    public final List<AppInfo> collectChangedApps() {

        List<AppInfo> changedApps = new ArrayList<>();

        for (AppInfo info : selectedApps) {
            AppInfo original = originalApps.get(info.getPackageName());
            if (original != null) {
                // A non-empty new description counts as changed when it differs from the stored
                // one; equals treats a null original description as different.
                if (!TextUtils.isEmpty(info.appDesc)) {
                    if (!info.appDesc.equals(original.appDesc)) {
                        info.status = 1;
                        changedApps.add(info);
                        appDescChanged = true;
                    }
                } else if (!TextUtils.isEmpty(info.appDesc) || !TextUtils.isEmpty(original.appDesc)) {
                    info.status = 1;
                    changedApps.add(info);
                    appDescChanged = true;
                }
            } else {//新增应用
                info.status = 2;
                changedApps.add(info);
                appAdded = true;
            }
        }
        // Removal detection uses List.contains, which relies on AppInfo.equals to match these
        // stored copies against the selected entries.
        for (Map.Entry<String, AppInfo> entry : originalApps.entrySet()) {
            if (!selectedApps.contains(entry.getValue())) {
                //被删除的应用
                entry.getValue().status = -1;
                changedApps.add(entry.getValue());
                appRemoved = true;
            }
        }

        return changedApps;
    }

    /**
     * Returns without sending when no profile is stored; the result arrives in onResponseSuccess
     * as a Pair of album and app list.
     */
    public final void fetchAlbumDetail() {
        UserProfile profile = UserProfileStore.getInstance()
                .getProfile(getContext());
        if (profile == null) {
            return;
        }

        UpdatePageRequest.create(album.id, profile.getSessionId(), this)
                .send();
    }

    /**
     * Appends the draft's apps to the current selection rather than replacing it; a null result
     * leaves the list untouched.
     */
    public final void loadDraftApps() {
        List<AppInfo> draftApps = DraftStore.getInstance().loadDraftApps(getContext(),
                album.draftId);
        if (draftApps != null) {
            selectedApps.addAll(draftApps);
            appAdapter.setData(selectedApps);
        }
    }

    /**
     * Skipped when the activity is no longer alive, as a dialog cannot be shown on it.
     */
    public final void showUploadError() {
        if (!SystemUtils.isActivityAlive(getActivity())) {
            return;
        }
        final ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity());
        ConfirmDialog.ButtonClickListener listener = new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                //取消，退出弹窗
                confirmDialog.dismiss();
            }

            @Override
            public void onNegativeClick(View v) {
                //重试
                confirmDialog.dismiss();
                // Retry re-runs the submit click path, so validation and the choice of request are
                // repeated with the current input.
                submitButton.performClick();

            }
        };
        confirmDialog.setTitle(getContext().getString(R.string.upload_album_fail_text));
        confirmDialog.showWithListener(listener);
    }

    /**
     * 点击back或者系统回退键，是否显示退出提示
     *
     * @return true，显示了弹窗, false，无需提示
     */
    public final boolean confirmQuit() {
        // The dialog appears if any one of title, description or selection is non-empty; these
        // texts are not trimmed, so whitespace alone also triggers it.
        if (TextUtils.isEmpty(descEdit.getText()) &&
                TextUtils.isEmpty(titleEdit.getText()) &&
                selectedApps.size() <= 0) {//三个条件必须同时满足
            return false;
        }
        final ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity());
        confirmDialog.setTitle(getString(R.string.quit_edit_album_text));
        confirmDialog.setPositiveText(getString(R.string.no_tks));
        confirmDialog.setNegativeText(getString(R.string.save));
        confirmDialog.adjustHeight(DisplayUtil.dp2px(getContext(), 15));

        ConfirmDialog.ButtonClickListener listener = new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                //取消，退出弹窗
                confirmDialog.dismiss();
                // Leaving without saving discards the input; navigateBackToSource then opens My
                // albums if the screen came from album detail.
                getActivity().finish();
                navigateBackToSource();
            }

            @Override
            public void onNegativeClick(View v) {
                //保存
                StatisticsManager.getInstance().record("10001",
                        "191_4_5_0_{A}" //操作
                                .replace("{A}", "2"));// 专辑状态 2保存草稿
                //draft,把内容存起来,包括排序
                AppAlbum album = new AppAlbum();
                album.isDraft = true;
                album.title = titleEdit.getText().toString().trim();
                album.description = descEdit.getText().toString().trim();
                // A fresh album has no prior draft, so the current time in milliseconds becomes
                // its draft id.
                if (CreateAlbumFragment.this.album == null) {
                    //新建专辑，生成新的草稿id
                    album.draftId = System.currentTimeMillis();
                } else {
                    // Only an existing draft with a positive id keeps that id; its old copy is
                    // removed first so saveDraft writes it again under the same id. appNum is
                    // filled only on this path, and editing a published album saves a separate new
                    // draft.
                    if (CreateAlbumFragment.this.album.isDraft &&
                            CreateAlbumFragment.this.album.draftId > 0) {
                        //来自草稿：沿用原草稿id，并删除旧草稿
                        album.draftId = CreateAlbumFragment.this.album.draftId;
                        DraftStore.getInstance().removeDraft(
                                CreateAlbumFragment.this.getContext(),
                                album);
                        album.appNum = selectedApps.size();
                    } else {
                        //其他情况，生成新的草稿id
                        album.draftId = System.currentTimeMillis();
                    }
                }
                DraftStore.getInstance().saveDraft(CreateAlbumFragment.this.getContext(), album, selectedApps);
                // The saved draft object is posted on the default EventBus for any subscriber of
                // AppAlbum events.
                org.greenrobot.eventbus.EventBus.getDefault().post(album);
                confirmDialog.dismiss();
                getActivity().finish();
                navigateBackToSource();
            }
        };
        confirmDialog.showWithListener(listener);
        return true;
    }

    /**
     * Records one event per kind of edit: slot A picks the kind (1 title, 2 description, 3 app
     * descriptions, 4 removals, 5 additions) and slot B carries the album id. For album 42 with
     * only a new title this records "191_4_2_1_42". Needs a non-null album, which the calling
     * branch in onClick checks.
     */
    public final void reportEdits() {
        if (!titleEdit.getText().toString().equals(album.title)) {
            //标题被修改
            StatisticsManager.getInstance().record("10001",
                    "191_4_2_{A}_{B}"
                            .replace("{A}", "1")
                            .replace("{B}", String.valueOf(album.id)));
        }

        if (!descEdit.getText().toString().equals(album.description)) {
            //描述被修改
            StatisticsManager.getInstance().record("10001",
                    "191_4_2_{A}_{B}"
                            .replace("{A}", "2")
                            .replace("{B}", String.valueOf(album.id)));
        }
        if (appDescChanged) {
            StatisticsManager.getInstance().record("10001",
                    "191_4_2_{A}_{B}"
                            .replace("{A}", "3")
                            .replace("{B}", String.valueOf(album.id)));
        }
        if (appRemoved) {
            StatisticsManager.getInstance().record("10001",
                    "191_4_2_{A}_{B}"
                            .replace("{A}", "4")
                            .replace("{B}", String.valueOf(album.id)));
        }
        if (appAdded) {
            StatisticsManager.getInstance().record("10001",
                    "191_4_2_{A}_{B}"
                            .replace("{A}", "5")
                            .replace("{B}", String.valueOf(album.id)));
        }
    }

    @Override
    public boolean onBackPressed() {
        // The quit dialog takes priority; if it isn't needed the base class handles back, and only
        // when that also declines does this open the source screen.
        boolean back = confirmQuit();
        if (!back) {
            back = super.onBackPressed();
        }
        if (!back) {
            navigateBackToSource();
        }
        return back;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // Validation runs before the app-count check, so missing text is reported first.
                if (!validateInput()) {
                    return;
                }
                if (selectedApps.size() == 0) {//未选择应用
                    Toast.makeText(getContext(), R.string.select_one_app, Toast.LENGTH_SHORT).show();
                    return;
                }

                //统计
                StatisticsManager.getInstance().record("10001",
                        "191_4_{A}_0_{B}"
                                .replace("{A}", "4")
                                .replace("{B}", String.valueOf(0)));

                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.setCancelable(false);
                }
                // The dialog is shown before the profile lookup, so the missing-profile path has
                // to dismiss it again.
                loadingDialog.showWithCloseButton(true);

                UserProfile profile = UserProfileStore.getInstance().getProfile(getContext());
                if (profile == null) {
                    dismissLoadingDialog();
                    return;
                }
                // Draft mode also creates a new album; on success the old draft is deleted in
                // onResponseSuccess.
                if (mode == MODE_CREATE || mode == MODE_FROM_DRAFT) {
                    //专辑创建请求
                    CreateAlbumRequest.create(profile.getSessionId(), titleEdit.getText().toString().trim(),
                            descEdit.getText().toString().trim(), selectedApps, this)
                            .send();
                } else if (mode == MODE_POLISH && album != null) {
                    //更新专辑请求
                    List<AppInfo> changedApps = collectChangedApps();
                    // collectChangedApps has already run here, so reportEdits below sees the flags
                    // it set.
                    UpdateAlbumRequest.create(album.id, profile.getSessionId(), titleEdit.getText().toString().trim(),
                            descEdit.getText().toString().trim(),
                            changedApps, this)
                            .send();

                    reportEdits();
                }
                break;
            case R.id.add_app_btn:
                if (!validateInput()) {
                    return;
                }
                // The current selection goes to the picker screen, and this fragment registers
                // itself as the picker's static callback so onAppsSelected receives the result.
                Bundle bundle = new Bundle();
                if (selectedApps instanceof List) {
                    bundle.putParcelableArrayList("key_selected_app", (ArrayList) selectedApps);
                }

                bundle.putInt("key_type", AlbumCommonActivity.TYPE_APP);
                AlbumCommonActivity.start(getActivity(), bundle);
                AppSelectFragment.setCallback(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //弹出软键盘时平移页面，避免遮住输入内容
        if (getActivity() != null) {
            getActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponseFailure(Exception e, Object requestTag) {
        // A failed detail fetch switches the page to its network-error state, whose retry reaches
        // onRetry; any other failure is treated as a failed upload.
        dismissLoadingDialog();

        if (requestTag instanceof UpdatePageRequest) {//专辑详情请求
            showNetError();
        } else {
            showUploadError();
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object requestTag, boolean fromCache) {
        // Results arriving after the activity is gone are ignored, including closing the loading
        // dialog.
        if (!SystemUtils.isActivityAlive(getActivity())) {
            return;
        }

        dismissLoadingDialog();

        // A null response is reported as an upload failure for every request type, the detail
        // fetch included.
        if (response == null) {//上传失败
            showContent();
            showUploadError();
            return;
        }

        if (requestTag instanceof CreateAlbumRequest || requestTag instanceof UpdateAlbumRequest) {//专辑上传/修改成功

            // Only an AppAlbum response counts as success; any other type leaves the screen open
            // with the dialog closed.
            if (response instanceof AppAlbum) {
                //统计
                StatisticsManager.getInstance().record("10001",
                        "191_4_5_0_{A}"
                                .replace("{A}", "1"));// 专辑状态 1提交

                // The draft is deleted only in draft mode, using the album received in the intent.
                if (mode == MODE_FROM_DRAFT) {
                    DraftStore.getInstance().removeDraft(getContext(), album);
                }

                // Stores that an album was created and posts the returned album on the default
                // EventBus before finishing with RESULT_OK.
                PrefsStore.putBooleanInAppPrefs(getContext(),
                        "KEY_HAS_CREATE_ALBUM", true);
                org.greenrobot.eventbus.EventBus.getDefault().post(response);
                Activity parent = getActivity();
                parent.setResult(Activity.RESULT_OK);
                Toast.makeText(getContext(), R.string.apps_submitted_successfully, Toast.LENGTH_SHORT).show();
                parent.finish();
                // Status retrieval is scheduled only for newly created albums, not for updates.
                if (requestTag instanceof CreateAlbumRequest) {
                    AlbumStatusManager.getInstance().scheduleRetrieve();
                }
            }
        } else if (requestTag instanceof UpdatePageRequest) {//专辑详情请求
            if (response instanceof Pair) {
                Pair<AppAlbum, List<AppInfo>> result = (Pair<AppAlbum,
                        List<AppInfo>>) response;
                //记录原始应用数据，提交时用于比对
                for (AppInfo info : result.second) {
                    // Each copy holds only package and description, so later changes to the
                    // selected objects leave the baseline used by collectChangedApps unchanged.
                    AppInfo newInfo = new AppInfo();
                    newInfo.packageName = info.getPackageName();
                    newInfo.appDesc = info.getAppDesc();
                    originalApps.put(info.getPackageName(), newInfo);
                }
                // selectedApps now refers to the response's own list, replacing the initial
                // ArrayList.
                selectedApps = result.second;
                titleEdit.setText(result.first.title);
                descEdit.setText(result.first.description);
                appAdapter.setData(selectedApps);
                updateSubmitButton();
            }
            showContent();
        }
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        super.onContentCreated(contentView, savedInstanceState);
        // createPresenter supplies a ToolbarView, which this cast expects.
        ToolbarView toolbarView = (ToolbarView) getPresenter();
        toolbarView.setIconTintRes(R.drawable.ic_album_option_icon_color);
        toolbarView.setTitle(getString(R.string.create_album_title));

        toolbarView.getTitleView().setTypeface(Typeface.DEFAULT_BOLD);
        toolbarView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        toolbarView.getTitleView().setTextColor(getResources().getColor(R.color.text_black_4));
        toolbarView.hideDownloadNotice();

        rootLayout.setBackgroundResource(R.color.whiteColor);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_album, container, false);

        // Glide's manager is bound to this fragment's lifecycle and handed to the adapter.
        requestManager = com.bumptech.glide.Glide.with(this);
        setHasHeader(true);

        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        titleEdit = findView(view, R.id.title_edit);
        descEdit = findView(view, R.id.desc_edit);
        recyclerView = findView(view, R.id.recycler_view_new);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);

        submitButton = findView(view, R.id.submit_btn);
        submitButton.setOnClickListener(this);

        //添加appheader + 应用列表
        View appHeader = View.inflate(getContext(), R.layout.layout_create_album_app_header, null);
        // The header row that holds the add-app button gets a fixed 95dp height.
        appHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(getContext(), 95)));
        recyclerView.addHeaderView(appHeader);
        final int margin = (int) getResources().getDimension(R.dimen.width_contentPaddingCard);
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getColor(R.color.divider_line),
                1, new DividerItemDecoration.SpacingProvider() {
            @Override
            public int getSpacing(int decorationWidth, int position) {
                // Only position 0 gets the card padding as spacing; every other divider gets none.
                if (position == 0) {
                    return margin;
                }
                return 0;
            }
        }));
        appHeader.findViewById(R.id.add_app_btn).setOnClickListener(this);

        recyclerView.setPullRefreshEnabled(false);//取消下拉刷新

        appAdapter = new AppDescAdapter(this, requestManager);
        recyclerView.setAdapter(appAdapter);

    }

    @Override
    public void onAppsSelected(List<AppInfo> apps) {

        // The picker's list replaces the selection outright instead of being merged into it.
        selectedApps = apps;
        appAdapter.setData(selectedApps);
        updateSubmitButton();
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without extras, mode, album and source keep their previous values.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            mode = bundle.getInt("mode_type", MODE_CREATE);
            album = bundle.getParcelable("app_album");
            source = bundle.getString("key_source");
        }
        // Edit mode shows the loading state and waits for the detail response; draft mode fills
        // everything locally from the album and DraftStore.
        if (mode == MODE_POLISH && album != null) {
            showLoading();
            fetchAlbumDetail();
        } else if (mode == MODE_FROM_DRAFT && album != null) {
            loadDraftApps();
            titleEdit.setText(album.title);
            descEdit.setText(album.description);
        }

        //延迟弹出软键盘
        titleEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity check covers the screen closing during the 200 ms delay before the
                // keyboard is forced open.
                if (!SystemUtils.isActivityAlive(getActivity())) {
                    return;
                }
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(titleEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

        updateSubmitButton();
    }
}
