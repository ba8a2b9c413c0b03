package com.prinerel.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.widget.DownloadAnimView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.animation.AnimSnapshot;

/**
 * Screens with download buttons. When a button starts a task it posts a snapshot of its app icon;
 * the icon then flies over the screen to the download entry of the header, which pulses. The
 * subclasses register themselves on the event bus.
 */
public abstract class AddTaskAnimActivity extends BaseActivity {

    /**
     * The view the icon flies to (the screen's download entry), or null while there is none.
     */
    public abstract View getTargetView();

    /**
     * Whether a pop-up ad may show over this screen; the detail and update screens say no.
     */
    public boolean shouldShowPopupAd() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTaskAnim(AnimSnapshot snapshot) {
        if (isFinishing() || snapshot.getBitmap() == null) {
            return;
        }
        final ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final DownloadAnimView animView = new DownloadAnimView(this);
        animView.setDrawable(new BitmapDrawable(getResources(), snapshot.getBitmap()));
        content.addView(animView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay must not take the screen's touches while the icon flies.
        animView.setClickable(false);
        final View target = getTargetView();
        // Built once the overlay is laid out: the flight is computed from its size.
        animView.post(new Runnable() {
            @Override
            public void run() {
                Animator animator = animView.buildAnimator(target != null ? target : animView);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        content.removeView(animView);
                    }
                });
                animator.start();
            }
        });
    }
}
