/*
 * Wraps a subclass content view in an OverDrawLayout that can also hold a loading header, a
 * presenter card above the content, and a lazily built error/empty state view. onAttach captures
 * the activity and inflater, and onCreateView builds the root once and reuses it on later calls.
 * onViewCreated then hands the content view to onContentCreated. switchState flips visibility
 * among these views and records currentState. Error and empty states bind a ResultResource from
 * the ResourceProvider and bump a counter. loadingVisible, driven by the TaskController
 * pause/resume calls and the user-visible hint, decides whether the loading indicator may be
 * shown.
 */
package app.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core2.AppPrefKeys;
import app.core2.TaskController;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.OverDrawShadow;
import app.ui.widget.SearchHeaderView;
import app.update.CounterUtils;
import app.util2.DrawableHelper;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;
import app.util2.ToastUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.ResultResource;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.appdetail.widget.OverDrawLayout;

public abstract class BaseStateFragment extends BaseFragment implements TaskController {
    public LayoutInflater inflater;
    public View contentView;
    public View stateView;
    public View loadingView;
    public View refreshView;

    public ImageView stateIcon;
    public TextView stateTitle;
    public TextView stateSubtitle;
    public Button stateButton;

    public BaseCardView presenter;
    public View presenterView;
    public OverDrawLayout rootLayout;
    public AppCompatActivity activity;
    /**
     * Read only in onCreateView, so it must be set before the view is built; without it no loading
     * view exists and the state view is never created.
     */
    public boolean hasHeader;
    public boolean overlayEnabled = true;
    public boolean fullScreen;
    public ResourceProvider resources = new ResourceProvider();

    /**
     * Starts at NONE_STATE and changes only through switchState. The retry button, resumeLoading,
     * pauseLoading and onVisible all read it.
     */
    public int currentState = NONE_STATE;

    private static final int NONE_STATE = 0;
    private static final int LOADING_STATE = 1;
    private static final int CONTENT_STATE = 2;
    private static final int ERROR_STATE = 3;
    protected static final int EMPTY_STATE = 4;


    /**
     * Gates whether LOADING_STATE actually shows the indicator. It is cleared by pauseLoading or a
     * false visibility hint and set again only by resumeLoading.
     */
    public boolean loadingVisible = true;

    /**
     * Posted through the view's handler on API 17 and below instead of changing visibility
     * directly.
     */
    public Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            applyVisibility(loadingView, View.VISIBLE);
            applyVisibility(refreshView, View.VISIBLE);
        }
    };

    public <T extends View> T findView(View view, int id) {
        return view.findViewById(id);
    }

    public View getPresenterView() {
        return presenterView;
    }

    public BaseCardView getPresenter() {
        return presenter;
    }

    public final boolean isOldSdk() {
        // True on API level 17 or lower.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    // The state view is only built once, and only when a loading view exists
    public final View ensureStateView() {
        // Returns null when there is no loading view, so the error and empty states have nothing
        // to display unless a header was requested.
        if (loadingView == null || stateView != null) {
            return stateView;
        }
        stateView = createStateView();
        // A subclass view from createStateView leaves the icon, title, subtitle and button fields
        // unset unless the subclass fills them, and bindResult then skips each null one.
        if (stateView == null) {
            stateView = inflater.inflate(R.layout.data_none_state, rootLayout, false);
            stateIcon = stateView.findViewById(R.id.ivIcon);
            DrawableHelper.setImageWithFallback(stateIcon, R.drawable.img_net_not, 0);
            stateTitle = stateView.findViewById(R.id.tvTitle);
            stateSubtitle = stateView.findViewById(R.id.tvSubTitle);
            stateButton = stateView.findViewById(R.id.btnType);
        }
        // Added last, so the state view is drawn above the content, header and presenter.
        rootLayout.addView(stateView);
        return stateView;
    }

    public final void bindResult(ResultResource resource) {
        // Both a dead activity and a null resource leave the state view untouched.
        if (!SystemUtils.isActivityAlive(getContext()) || resource == null) {
            return;
        }

        ensureStateView();

        int drawableId;
        if (stateIcon != null) {
            drawableId = resource.getDrawableId();
            // Resource ids of 0 or less hide the matching element. The same local is reused below
            // to hold the string ids.
            if (drawableId > 0) {
                stateIcon.setVisibility(View.VISIBLE);
                DrawableHelper.setImageWithFallback(stateIcon, drawableId, 0);
            } else {
                stateIcon.setVisibility(View.GONE);
            }
        }

        String title = "";
        if (stateTitle != null) {
            drawableId = resource.getDesId();
            if (drawableId > 0) {
                title = getString(drawableId);
            }
            if (!TextUtils.isEmpty(title)) {
                stateTitle.setVisibility(View.VISIBLE);
                stateTitle.setText(title);
            } else {
                stateTitle.setVisibility(View.GONE);
            }
        }

        if (stateSubtitle != null) {
            String content = "";
            drawableId = resource.getSubDesId();
            if (drawableId > 0) {
                content = getString(drawableId);
            }
            // The text is set even when empty, so a stale subtitle from an earlier bind is
            // cleared.
            stateSubtitle.setText(content);
            if (TextUtils.isEmpty(content)) {
                applyVisibility(stateSubtitle, View.GONE);
            } else {
                applyVisibility(stateSubtitle, View.VISIBLE);
            }
        }



        if (stateButton != null) {
            boolean canRetry = resource.isShowRetryBtn();
            stateButton.setVisibility(canRetry ? View.VISIBLE : View.GONE);
            int btnText = resource.getBtnId();
            stateButton.setText(btnText);
            // A new listener replaces the old one on every bind. The event tracked depends on
            // currentState at click time, not at bind time.
            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentState == ERROR_STATE) {
                        StatisticsManager.getInstance().track("10001", "177_1_1_0_1");
                    } else if (currentState == EMPTY_STATE) {
                        StatisticsManager.getInstance().track("10001", "177_1_2_0_1");
                    }
                    // Without a network the retry is not attempted; only a toast is shown.
                    if (NetworkUtils.isNetworkAvailable(NineAppsApplication.getAppContext())) {
                        onRetry();
                    } else {
                        ToastUtils.showToastResAsync(R.string.no_Internet);
                    }
                }
            });
        }
    }

    public View createPresenterView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedStates) {
        presenter = createPresenter(getContext());
        if (presenter != null) {
            presenter.setParentFragment(this);
            View view = presenter.createView(inflater, container, savedStates);
            presenter.onViewCreated(view, savedStates);

            // This id lets the overdraw shadow added in createContentParams find the presenter
            // view.
            view.setId(R.id.presenter_mask);
            return view;
        }
        return null;
    }

    /**
     * Default presenter for every subclass that does not override this; a null return means no
     * presenter view is added.
     */
    public BaseCardView createPresenter(Context context) {
        return new SearchHeaderView(context);
    }

    public void onRetry() {
        // The base version only shows the loading state, and only with a header. Subclasses
        // override it to reload.
        if (hasHeader) {
            showLoading();
        }
    }

    public final void removePendingShowLoading() {
        // Both helpers do nothing while the view is missing or not yet attached to a handler.
        View view = getView();
        if (view != null) {
            Handler handler = view.getHandler();
            if (handler != null) {
                handler.removeCallbacks(showLoadingTask);
            }
        }
    }

    public final void scheduleShowLoading() {
        View view = getView();
        if (view != null) {
            Handler handler = view.getHandler();
            if (handler != null) {
                handler.post(showLoadingTask);
            }
        }
    }

    public void showContent() {
        switchState(CONTENT_STATE);
    }

    public boolean isOverlay() {
        return overlayEnabled;
    }

    public void showLoading() {
        switchState(LOADING_STATE);
    }

    public void showNetError() {
        switchState(ERROR_STATE);
    }

    public void showEmpty() {
        switchState(EMPTY_STATE);
    }

    public final OverDrawLayout createRootLayout() {
        OverDrawLayout layout = new OverDrawLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public final View inflateHeader() {
        try {
            return inflater.inflate(R.layout.loading_glview, rootLayout, false);
        } catch (InflateException error) {
            error.printStackTrace();
        }
        return null;
    }

    public final void applyVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    public void switchState(int targetState) {
        if (isOldSdk()) {
            // On old SDKs a queued show-loading task is dropped first, so it cannot make the
            // indicator reappear after the state has moved on.
            removePendingShowLoading();
        }
        switch (targetState) {
            case LOADING_STATE:
                // When loading is paused the indicator stays as it was, but content and state
                // views are still hidden.
                if (loadingVisible) {
                    applyVisibility(refreshView, View.VISIBLE);
                    applyVisibility(loadingView, View.VISIBLE);
                }
                applyVisibility(contentView, View.GONE);
                applyVisibility(stateView, View.GONE);

                currentState = LOADING_STATE;
                break;
            case CONTENT_STATE:
                applyVisibility(loadingView, View.GONE);
                applyVisibility(refreshView, View.GONE);
                applyVisibility(contentView, View.VISIBLE);
                applyVisibility(stateView, View.GONE);

                currentState = CONTENT_STATE;
                break;
            case ERROR_STATE:
                applyVisibility(loadingView, View.GONE);
                applyVisibility(refreshView, View.GONE);
                applyVisibility(contentView, View.GONE);
                // Built before it is shown, because applyVisibility ignores a null view.
                ensureStateView();
                applyVisibility(stateView, View.VISIBLE);
                currentState = ERROR_STATE;
                ResultResource resource;
                // A null provider from setResources shows the state view without binding text or
                // icons.
                if (resources != null) {
                    resource = resources.netErrorResource();
                    bindResult(resource);
                }
                // Counts every switch into the error state; onVisible counts again each time the
                // page reappears while still in it.
                CounterUtils.incrementCount(AppPrefKeys.keyNoNetwork);
                break;

            case EMPTY_STATE:
                applyVisibility(loadingView, View.GONE);
                applyVisibility(refreshView, View.GONE);
                applyVisibility(contentView, View.GONE);
                ensureStateView();
                applyVisibility(stateView, View.VISIBLE);
                currentState = EMPTY_STATE;
                if (resources != null) {
                    resource = resources.emptyResource();
                    bindResult(resource);
                }
                CounterUtils.incrementCount(AppPrefKeys.keyNoData);
                break;
            default:
                // An unknown state value only resets currentState and leaves every view as it was.
                currentState = NONE_STATE;
                break;
        }
    }

    public View createStateView() {
        return null;
    }

    public ViewGroup.LayoutParams createContentParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen or no presenter gives plain match-parent bounds. Otherwise the content is
        // pushed down by the toolbar height so it starts below the presenter.
        if ((fullScreen || presenter == null)) {
            return params;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
        }
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.transparent_toolbar_height);
        // When the presenter is dismissed, a shadow tied to the presenter_mask view is drawn over
        // the layout.
        if (presenter.isDismissed()) {
            rootLayout.addOverDraw(new OverDrawShadow(getContext(), R.id.presenter_mask));
        }
        return params;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedStates);

    @Override
    public boolean isActive() {
        // Reports whether the loading indicator is allowed, not whether a load is in progress.
        return loadingVisible;
    }

    @Override
    public void resumeLoading() {
        loadingVisible = true;
        // The indicator is shown again only while still loading with a header; on old SDKs this
        // goes through the handler via scheduleShowLoading.
        if (hasHeader && currentState == LOADING_STATE) {
            if (isOldSdk()) {
                scheduleShowLoading();
            } else {
                applyVisibility(refreshView, View.VISIBLE);
                applyVisibility(loadingView, View.VISIBLE);
            }
        }
    }

    @Override
    public void pauseLoading() {
        loadingVisible = false;
        if (hasHeader && currentState == LOADING_STATE) {
            // INVISIBLE keeps the indicator's space in the layout while hiding it.
            applyVisibility(refreshView, View.INVISIBLE);
            applyVisibility(loadingView, View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws unless the host context is an AppCompatActivity.
        activity = (AppCompatActivity) context;
        inflater = LayoutInflater.from(getContext());
    }

    public void onContentCreated(View contentView, Bundle savedState) {

    }

    @Override
    public void onVisible(Bundle savedState) {
        super.onVisible(savedState);
        if (currentState == EMPTY_STATE) {
            CounterUtils.incrementCount(AppPrefKeys.keyNoData);
        } else if (currentState == ERROR_STATE) {
            CounterUtils.incrementCount(AppPrefKeys.keyNoNetwork);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returning the existing root keeps every child view, and the state built in them, across
        // view destroy and recreate.
        if (rootLayout != null) {
            return rootLayout;
        }
        contentView = createContentView(inflater, container, savedInstanceState);

        rootLayout = createRootLayout();

        if (hasHeader) {
            loadingView = inflateHeader();
            if (loadingView != null) {
                refreshView = loadingView.findViewById(R.id.pb_refresh);
                rootLayout.addView(loadingView);
            }
        }

        if (isOverlay()) {
            presenterView = createPresenterView(inflater, container, savedInstanceState);
            if (presenterView != null) {
                rootLayout.addView(presenterView);
            }
            // In overlay mode the content goes in at index 0, beneath the header and presenter
            // added earlier.
            rootLayout.addView(contentView, 0, createContentParams());
        } else {
            // Without overlay the content is appended after any loading view, with no presenter
            // and no top margin.
            rootLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receives the content view from createContentView, not the root layout passed in as view.
        onContentCreated(contentView, savedInstanceState);
    }

    public void setResources(ResourceProvider resources) {
        this.resources = resources;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A false hint stops the loading indicator; a true hint does not restore it, which only
        // resumeLoading does.
        if (!isVisibleToUser) {
            loadingVisible = false;
        }
    }

    public static class ResourceProvider {

        public ResultResource netErrorResource() {
            // Network error supplies icon, title and subtitle.
            return new ResultResource(R.drawable.img_net_not, R.string.net_error_des, R.string.net_error_subdes);
        }

        public ResultResource emptyResource() {
            // Empty state passes 0 for the subtitle, so bindResult hides it.
            return new ResultResource(R.drawable.img_content_none, R.string.no_content_des, 0);
        }
    }

}
