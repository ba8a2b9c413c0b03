/*
 * Full-screen activity that shows over the keyguard and is started with a new task. onCreate hides
 * the system bars, subscribes to the unlock event and builds the views: a darkened cached
 * wallpaper behind a scroll layout whose lock listener is this activity, plus a fragment in
 * lock_content. It finishes on onUnlock, on an EmptyHolder event, or on the close-system-dialogs
 * broadcast it listens for while resumed. Each lifecycle step passes a status number to
 * WallpaperBlurManager, and onDestroy releases that manager's cache and the LOCKER scene.
 */
package com.mobile.indiapp.biz.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import app.locker.screen.BlurBitmapHolder;
import app.locker.screen.LockerFragment;
import app.locker.screen.WallpaperBlurManager;
import app.core.common.manager.SceneManager;
import app.util2.LogUtils;

import c.m.a.e.i.placeholder.EmptyHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.gyf.immersionbar.BarHide;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.biz.locker.widget.LockScrollLayout;

public class LockerActivity extends BaseActivity implements LockScrollLayout.OnLockListener {

    public LockScrollLayout scrollLayout;

    public LockerFragment lockFragment;

    public ImageView background;

    public BroadcastReceiver receiver;

    public static void start(Context context) {
        Intent intent = new Intent(context, LockerActivity.class);
        // NEW_TASK is needed because callers may pass a non-activity context, such as a
        // receiver's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 添加锁屏Fragment
     */
    public final void addLockFragment() {
        lockFragment = LockerFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so a repeated call leaves one fragment in the container; the
        // field keeps the latest one for onUnlock.
        transaction.replace(R.id.lock_content, lockFragment);
        transaction.commit();
    }

    /**
     * 初始化所有View
     */
    public final void initViews() {
        LogUtils.logVerbose("initLockViews");
        scrollLayout = findViewById(R.id.slide_lock_layout);
        background = findViewById(R.id.iv_background);
        // Multiplying each channel by 0x60 darkens the image to about 38 percent; a white channel
        // of 0xff becomes 0x60.
        background.setColorFilter(0xff606060, PorterDuff.Mode.MULTIPLY);

        scrollLayout.setOnLockListener(this);
        // The background view must already be found before setupBackground binds the bitmap to it.
        setupBackground();
        addLockFragment();
    }

    /**
     * @param context 注册Home键
     */
    public final void registerLockReceiver(Context context) {
        // The receiver object is reused across resume cycles; onPause unregisters it, so each
        // resume registers it once.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Closing the system dialogs, as the home key does, dismisses the locker.
                    finish();
                }
            };
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(receiver, filter);
    }

    /**
     * @param context 反注册Home键
     */
    public final void unregisterLockReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 锁屏功能点,当前退出解锁界面,也就是退出LockerActivity
     */
    @Override
    public void onUnlock() {
        // reportShown runs only if the fragment was created; the activity finishes either way.
        if (lockFragment != null) {
            lockFragment.reportShown();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bars are hidden before super.onCreate and before the layout is set.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
        immersionBar.init();
        LogUtils.logVerbose("onCreate");
        WallpaperBlurManager.getInstance().setLaunchStatus(2);
        super.onCreate(savedInstanceState);
        // the device is unlocked: WallpaperBlurManager.finishLocker posts this
        EventBus.getDefault().register(this);

        // A fixed portrait orientation is requested on every release except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Set before the layout is inflated; onWindowFocusChanged sets it again each time focus
        // returns.
        showOverLockScreen();
        setContentView(R.layout.activity_lock);


        initViews();
    }

    @Override
    public void onDestroy() {
        LogUtils.logVerbose("onDestroy");
        WallpaperBlurManager.getInstance().setLaunchStatus(6);
        // release cache
        WallpaperBlurManager.getInstance().releaseCache();
        SceneManager.getInstance().release("LOCKER");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is swallowed so onPause cannot crash.
        try {
            unregisterLockReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerLockReceiver(this);
    }

    @Override
    public void onStart() {
        LogUtils.logVerbose("onStart");
        WallpaperBlurManager.getInstance().setLaunchStatus(3);
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtils.logVerbose("onStop");
        WallpaperBlurManager.getInstance().setLaunchStatus(4);
        super.onStop();
    }

    public final void showOverLockScreen() {
        // API 27 and later use the activity method; older releases use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    public final void setupBackground() {
        BlurBitmapHolder holder = WallpaperBlurManager.getInstance().getCachedBitmap();
        // Binds only a bitmap that is present and not recycled; otherwise the layout's own
        // background stays.
        if (holder != null && !holder.isMissingOrRecycled()) {
            holder.bindView(background);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            showOverLockScreen();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlocked(EmptyHolder event) {
        finish();
    }
}
