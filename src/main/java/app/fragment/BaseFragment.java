/*
 * Turns fragment lifecycle callbacks into three page hooks: onFirstShow runs once per instance,
 * onVisible runs on every resume and onInVisible on every pause. When the state is restored,
 * onActivityCreated fires onFirstShow at once; otherwise the first onResume does, just before
 * onVisible. onVisible reports the page to a host activity that implements VisibilityListener and
 * updates the current page name and expose tracking. Back presses pass down to the first visible,
 * resumed child fragment before this fragment's own onBackPressed decides.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.prinerel.fragment.h5game.MiniGamesFragment;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import app.home.tabs.MainTabsFragment;
import app.task.ProgressCounter;
import app.track.ExposeTracker;
import app.util2.LogUtils;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();
    public boolean userVisible;
    public Bundle savedState;
    /**
     * Means "onFirstShow has already run", not only "restored from saved state". It is set in
     * onActivityCreated or on the first onResume, whichever comes first, so the hook fires once
     * per instance.
     */
    public boolean restored;

    /**
     * Reassigned on each onVisible when the host activity implements the interface; otherwise it
     * keeps whatever value it already held.
     */
    public VisibilityListener visibilityListener = null;

    public boolean pageTracking = true;

    public BaseFragment() {
        restored = false;
    }

    public String getPageTitle() {
        return "";
    }

    public TrackInfo getTrackInfo() {
        // Builds a new TrackInfo on each call, keyed by the page name.
        return new TrackInfo(getPageName());
    }

    public String getPageName() {
        // By default every instance of the same subclass reports the same fully qualified class
        // name.
        return getClass().getName();
    }

    public boolean isVisibleAndResumed() {
        View view = getView();
        // All four must hold: lifecycle RESUMED, fragment visible, view created, and the view and
        // all its ancestors visible in an attached window.
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED &&
                isVisible() && view != null && view.isShown();
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    public void setPageTracking(boolean pageTracking) {
        this.pageTracking = pageTracking;
    }

    /**
     * Called once, with the saved bundle or null (see restored).
     */
    public void onFirstShow(Bundle savedState) {

    }

    public void onVisible(Bundle savedState) {
        if (getActivity() instanceof BaseFragment.VisibilityListener) {
            visibilityListener = (BaseFragment.VisibilityListener)getActivity();
        }

        // Page name and expose tracking are only updated when a listener is present and the page
        // has not turned its tracking off.
        if(visibilityListener != null && pageTracking) {
            visibilityListener.onPageAttached(this);

            NineAppsApplication.setCurrentPageName(this.getPageName());
            ExposeTracker.getInstance().onPageEnd(this.getPageName());
            LogUtils.logVerbose(TAG, "onVisiable: " + getPageName());
        }
    }

    public void onInVisible(Bundle savedState) {
        // Runs on every pause, whether or not a listener or page tracking is present.
        ExposeTracker.getInstance().notifyPage(getPageName());
        LogUtils.logVerbose(TAG, "onInVisiable: " + getPageName());
    }

    public void onNewIntent(Intent intent) {

    }

    public boolean onBackPressed() {
        Fragment parent = getParentFragment();
        // Consumes back when this is a ToolsFragment or sits directly inside one of the listed tab
        // or game containers, after posting ProgressCounter(0) on the default EventBus. In every
        // other case it returns false so the caller can handle back itself.
        if (this instanceof ToolsFragment
                || parent instanceof TabsFragment
                || parent instanceof GamesFragment
                || parent instanceof MainTabsFragment
                || parent instanceof MiniGamesFragment) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ProgressCounter(0));
            return true;
        }
        return false;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;

        // A restored fragment gets its first-show callback right away
        if (savedState != null) {
            // Setting the flag here keeps the next onResume from calling onFirstShow a second
            // time.
            restored = true;
            onFirstShow(savedState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NineAppsApplication.onFragmentDestroyed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logInfo(TAG, getClass().getSimpleName() + " , pause.");
        // Passes null because no saved state applies to a pause.
        onInVisible(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume of a fresh fragment reaches onFirstShow, with savedState still
        // null; onVisible follows on every resume.
        if (!restored) {
            restored = true;
            onFirstShow(savedState);
        }
        onVisible(savedState);
    }

    // Lets the first visible child fragment handle back before this one does
    public boolean dispatchBackPressed() {
        List<Fragment> childFragments = getChildFragmentManager().getFragments();

        for (Fragment fragment : childFragments) {
            if (!(fragment instanceof BaseFragment)) {
                continue;
            }
            BaseFragment baseFragment = (BaseFragment) fragment;
            // Only the first child that is visible and resumed is asked. If it declines, the loop
            // stops without trying later children. Example: children [hidden A, visible B
            // returning false, visible C] ends at B, and this fragment's onBackPressed decides.
            if (baseFragment.isVisibleAndResumed()) {
                if (baseFragment.dispatchBackPressed()) {
                    return true;
                } else {
                    break;
                }
            }
        }

        return onBackPressed();
    }

    public static interface VisibilityListener {
        /**
         * Called each time a tracked page becomes visible, with that page as the argument.
         */
        void onPageAttached(BaseFragment page);
    }
}
