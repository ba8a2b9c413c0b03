/*
 * Shows a message over the lock screen in a dialog-like activity. The launch intent carries a
 * parcelable MessageModel, and a LockStyleAdapter chosen by the model's type draws it into the
 * container; the screen is then woken and a ringtone or vibration played. Without the model the
 * activity finishes at once. While resumed, it listens for system-dialog-close broadcasts and
 * finishes on the home key or assist. Back presses are swallowed, and on destroy the "LOCK_DIALOG"
 * lock is removed from LockStateHolder.
 */
package com.mobile.indiapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.core2.ActivityTracker;
import app.util2.SystemUtils;
import app.update.LockStateHolder;
import app.lockscreen.adapter.LockStyleFactory;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.message.bean.MessageModel;

/**
 * This activity act as the same as a dialog, is used to show messages when the screen is lock
 */
public class LockDialogActivity extends BaseActivity {

    public ViewGroup container;
    public LockStyleFactory.LockStyleAdapter messagePresenter;
    public MessageModel messageModel;
    public BroadcastReceiver closeReceiver;

    /**
     * True when the tracker holds no instance of this activity.
     */
    public static boolean isLockDialogHidden() {
        return !ActivityTracker.getInstance().hasActivityOf(LockDialogActivity.class);
    }

    public static void startLockDialog(Context context, MessageModel messageModel) {
        // Any failure to start is caught and printed, so callers never see an exception.
        try {
            Intent intent = new Intent(context, LockDialogActivity.class);
            intent.putExtra(MessageModel.class.getName(), messageModel);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks to portrait on every SDK level except O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // These flags let the window appear over the keyguard and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.a_lock_dialog);
        // show message
        showMessageOrFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered in onResume and unregistered here, so the receiver is only active while the
        // activity is in the foreground, and each register has a matching unregister.
        unregisterCloseReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCloseReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LockStateHolder.getInstance().removeLock("LOCK_DIALOG");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Consuming back keeps the dialog open; it closes through its own views or the close
            // broadcast.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final boolean readMessageModel() {
        final Intent intent = getIntent();
        if (null == intent) {
            return false;
        }

        final String key = MessageModel.class.getName();
        if (intent.hasExtra(key)) {
            // The model is read under its class name, the same key startLockDialog uses.
            messageModel = intent.getParcelableExtra(key);
            return true;
        }
        return false;
    }

    public final void showMessageOrFinish() {
        if (readMessageModel()) {
            showMessage();
        } else {
            finish();
        }
    }

    public final void showMessage() {
        container = findViewById(R.id.container);
        messagePresenter = LockStyleFactory.LockStyleAdapter.styleFor(messageModel.getType());
        messagePresenter.attach(this, container);
        messagePresenter.showMessage(messageModel);
        // The presenter is released as soon as the message is shown, before the wake and alert
        // calls.
        messagePresenter.release();
        SystemUtils.wakeScreen(this);
        SystemUtils.playRingtoneOrVibrate(this);
    }

    public final void registerCloseReceiver(Context context) {
        // Created once and reused on every resume.
        if (null == closeReceiver) {
            closeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra("reason");
                        if ("homekey".equals(reason)) {
                            // finish shortly after the home key press
                            BaseApplication.postToMainHandlerDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        } else if ("assist".equals(reason)) {
                            finish();
                        }
                    }
                }
            };
        }

        final IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(closeReceiver, closeFilter);
    }

    public final void unregisterCloseReceiver(Context context) {
        if (null != closeReceiver) {
            context.unregisterReceiver(closeReceiver);
        }
    }

}
