/*
 * Common base for the app's screens: it tracks lifecycle flags, hosts one BaseFragment page at a
 * time and routes back presses through that page. onPostCreate and onNewIntent both pass the
 * intent to handleIntent. handleIntent forwards it to the current fragment and records a
 * key_source value per class, which onBackPressed later uses to finish every tracked activity.
 * onResume and onPause restart the AutoUpdateManager handler and notify BoundAppManager. Several
 * framework calls are wrapped so that their exceptions are printed or ignored.
 */
package com.mobile.indiapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import app.permission.PermissionHelper;
import app.core2.ActivityTracker;
import app.core2.StartupTimer;
import app.storage.prefs.SystemInfo;
import download.intent.DownloadLinkHandler;
import app.fragment.BaseFragment;
import ipc.UnsupportedAction;
import app.update.AutoUpdateManager;
import app.update.BoundAppManager;
import app.update.StatusBarUtils;

import com.mobile.indiapp.biz.musthave.dialog.MustHaveDialog;
import com.mobile.indiapp.cleaner.InstallCleanerDialog;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.HackWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.VisibilityListener {

    public UnsupportedAction activityPresenter = null;

    /**
     * Set through onPageAttached by the replaceFragment methods; a screen that commits its own
     * transaction leaves it null.
     */
    public BaseFragment currentFragment;

    /**
     * Set at the start of onDestroy and folded into isFinishing.
     */
    public boolean destroyed = false;

    public boolean backToMainEnabled = false;

    /**
     * True from onCreate until onStop, and again after each onStart.
     */
    public boolean started = false;

    /**
     * Maps getLocalClassName() to the key_source extra of an intent that carried a data URI. A
     * present entry makes back finish all tracked activities.
     */
    public HashMap<String, String> sourceByClass = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        started = true;
        super.onCreate(savedInstanceState);
        // The welcome page is left out of the startup report.
        if (!(this instanceof WelcomePageActivity)) {
            StartupTimer.reportStartup(this);
        }
        requestPermissionIfNeeded();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so a fragment installed there already receives the launch intent
        // through handleIntent.
        handleIntent(getIntent());
    }

    public void handleIntent(Intent intent) {
        if (currentFragment!=null) {
            currentFragment.onNewIntent(intent);
        }
        recordSourceFromIntent(intent);
    }

    /**
     * Only intents with a data URI count. A missing or empty key_source leaves the map unchanged,
     * so an earlier entry survives.
     */
    public final void recordSourceFromIntent(Intent intent) {
        if ( null != intent && null != intent.getData()) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String source = bundle.getString("key_source");
                if(!TextUtils.isEmpty(source)) {
                    sourceByClass.put(getLocalClassName(), source);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent returns the new intent while handleIntent runs.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (null != activityPresenter) {
            activityPresenter.execute();
            throw null;
        }
        NineAppsApplication.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Exceptions from saving state are printed and dropped.
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * If super.onResume throws IllegalArgumentException, Activity's private mCalled flag is set by
     * reflection. The framework's check that super.onResume ran then does not fail. Reflection
     * errors are only printed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            try {
                Field mCalledField = Activity.class.getDeclaredField("mCalled");
                mCalledField.setAccessible(true);
                mCalledField.setBoolean(this, true);
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (NoSuchFieldException nfe) {
                nfe.printStackTrace();
            }
        }
        // Each resume cancels pending AutoUpdateManager messages and sends message 0 at once.
        // onPause instead queues message 1 after 300000 ms (5 minutes), so returning within that
        // window cancels it.
        AutoUpdateManager.getInstance().handler.removeCallbacksAndMessages(null);
        AutoUpdateManager.getInstance().handler.sendEmptyMessage(0);
        BoundAppManager.getInstance().rescheduleBackgroundTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoUpdateManager.getInstance().handler.removeCallbacksAndMessages(null);
        AutoUpdateManager.getInstance().handler.sendEmptyMessageDelayed(1,300000);
        BoundAppManager.getInstance().onEnterBackground();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key event whose handling throws is printed and reported as handled (true).
        try {
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
             e.printStackTrace();
        }
        return true;
    }

    /**
     * With no fragments, the default back runs. Otherwise the first visible, resumed BaseFragment
     * whose dispatchBackPressed returns false triggers the default back. Then, if this class has a
     * recorded source, the entry is removed, delayed link display is turned off and all tracked
     * activities finish. Failing that, if enableBackToMain was called and this is the last tracked
     * activity, MainActivity starts. A fragment that consumes the press lets the loop move on to
     * the next one.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = new ArrayList<>();
        if (getSupportFragmentManager() != null) {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            fragments.addAll(list);
        }
        if (fragments.isEmpty()) {
            try {
                // IllegalStateException from the default back is ignored.
                super.onBackPressed();
            } catch (IllegalStateException e) {
                // ignore
            }
        } else {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    boolean fragmentVisible = ((BaseFragment) fragment).isVisibleAndResumed();
                    if (fragmentVisible && !((BaseFragment) fragment).dispatchBackPressed()) {
                        try {
                            super.onBackPressed();
                        } catch (IllegalStateException e) {
                            // ignore
                        }
                        if (sourceByClass != null && !TextUtils.isEmpty(sourceByClass.get(this.getLocalClassName()))) {
                            sourceByClass.remove(this.getLocalClassName());
                            DownloadLinkHandler.getInstance().onDelayShowChanged(false);
                            ActivityTracker.getInstance().finishAll();
                        } else if (backToMainEnabled && ActivityTracker.getInstance().isLastActivity()) {
                            MainActivity.start(this);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // When the window manager is a HackWindowManagerImpl, callers get the instance it wraps;
        // every other service passes through unchanged.
        if (Context.WINDOW_SERVICE.equals(name)) {
            WindowManager wm = (WindowManager) super.getSystemService(name);
            if (wm instanceof HackWindowManagerImpl) {
                return ((HackWindowManagerImpl) wm).getWrapped();
            }
            return wm;
        }
        return super.getSystemService(name);
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The header bar this activity shows over its page, if any; a page that scrolls under it fades
     * it in step. None by default.
     */
    public app.album.AlbumActionBar headerBar;

    public app.album.AlbumActionBar getHeaderBar() {
        return headerBar;
    }

    public void enableBackToMain() {
        this.backToMainEnabled = true;
    }

    /**
     * Also true once onDestroy has begun, even if the framework's own flag is not set.
     */
    @Override
    public final boolean isFinishing() {
        if (super.isFinishing()) {
            return true;
        }
        return destroyed;
    }

    public boolean isStarted() {
        return started;
    }

    public void replaceFragment(@IdRes int containerViewId, BaseFragment f) {
        replaceFragment(containerViewId, f, null);
    }

    public void setContentFragment(@IdRes int containerViewId, BaseFragment f) {
        replaceFragment(containerViewId, f);
    }

    /**
     * Intent extras become the fragment's arguments through SystemInfo.getIntentBundle, and the
     * fragment is recorded as currentFragment before the replace is committed. commit() throws
     * IllegalStateException after state has been saved, which the AllowingStateLoss variant
     * avoids.
     */
    public void replaceFragment(@IdRes int containerViewId, BaseFragment f, Intent intent) {
        if (intent != null) {
            Bundle args = SystemInfo.getIntentBundle(intent);
            f.setArguments(args);
        }
        onPageAttached(f);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, f);
        transaction.commit();
    }

    public void replaceFragmentAllowingStateLoss(@IdRes int containerViewId, BaseFragment f, Intent intent) {
        if (intent != null) {
            Bundle args = SystemInfo.getIntentBundle(intent);
            f.setArguments(args);
        }
        onPageAttached(f);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, f);
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragmentAllowingStateLoss(@IdRes int containerViewId, BaseFragment f) {
        replaceFragmentAllowingStateLoss(containerViewId, f, null);
    }

    @Override
    public void onPageAttached(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    public StatusBarUtils.FeatureFragment getThemeConfig() {
        return null;
    }

    /**
     * Skips the listed download, dialog and lock screens and any screen that already holds the
     * storage permissions; otherwise it requests them with a null callback. Called from onCreate,
     * so each other screen asks when it is created.
     */
    public final void requestPermissionIfNeeded() {
        if (this instanceof DownloadManagerActivity
                || this instanceof MustHaveDialog
                || this instanceof InstallCleanerDialog
                || this instanceof DownloadAlertDialogActivity
                || this instanceof LockDialogActivity
                || this instanceof LocalMessageDialogActivity
                || PermissionHelper.checkPermissions(this, PermissionHelper.storagePermissions))
            return;

        PermissionHelper.requestPermissions(
                this, PermissionHelper.storagePermissions, null);
    }
}
