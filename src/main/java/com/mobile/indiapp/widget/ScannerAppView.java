/*
 * Plays a scanning overlay over an app card inflated from XML with a scan line, icon, name and
 * status view. playScanAnimation shows the view and, after 200 ms, slides the scan line from
 * -scanHeight to +scanHeight, repeating per repeatCount. When the animator ends, endScan hides the
 * line and notifies the listener; stopScanAnimation or detaching from the window ends or cancels
 * it. The handler drives a second, padding-based sweep one message at a time, which also finishes
 * by calling the listener.
 */
package com.mobile.indiapp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.NamedHandler;

import com.gamefun.apk2v.R;

public class ScannerAppView extends RelativeLayout {

    public int scanHeight;
    public int scanOffset;
    public int paddingOffset = 0;

    public ImageView scanLine;
    public ImageView appIconView;
    public TextView appNameView;
    public TextView statusView;

    /**
     * -1 equals ValueAnimator.INFINITE, so by default the sliding animator repeats until it is
     * ended or cancelled. The handler treats any value of 0 or below as no further passes.
     */
    public int repeatCount = -1;
    public ValueAnimator animator;
    public OnScanCompleteListener listener;

    public Handler animHandler = new NamedHandler("ScannerAppViewHandler") {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (scanOffset > 0) {
                scanOffset -= 8;
                if (scanOffset < 0) {
                    scanOffset = 0;
                }
                scanLine.setPadding(0, 0, 0, scanOffset);
                ScannerAppView.this.postInvalidate();
            } else {
                paddingOffset += 8;
                if (paddingOffset > scanHeight) {
                    paddingOffset = scanHeight;
                }
                scanLine.setPadding(0, paddingOffset, 0, 0);
                ScannerAppView.this.postInvalidate();
            }

            if (paddingOffset < scanHeight) {
                animHandler.sendEmptyMessageDelayed(1, 25);
            } else if (repeatCount > 0) {
                repeatCount--;
                scanOffset = scanHeight;
                paddingOffset = 0;
                animHandler.sendEmptyMessageDelayed(1, 25);
            } else {
                if (listener != null) {
                    listener.onScanComplete();
                }
                // Only this handler path sets the status text; endScan only hides the line and
                // notifies the listener.
                statusView.setText(R.string.scanned_by_own);
            }
        }
    };

    public ScannerAppView(Context context) {
        super(context);
    }

    public ScannerAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScannerAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScannerAppView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending ticks and the delayed start in playScanAnimation, and cancels an animator
        // that has already started.
        animHandler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up only here, so the view must be inflated from a layout
        // containing these ids before setAppInfo or the animations are used.
        initViews();
    }

    public final void initViews() {
        scanHeight = (int) getContext().getResources().getDimension(R.dimen.scanner_height);
        scanLine = findViewById(R.id.scan_line);
        appIconView = findViewById(R.id.app_icon);
        appNameView = findViewById(R.id.app_name);
        statusView = findViewById(R.id.scan_status);

        // The scan line image is a vertical gradient from fully transparent at the top to an
        // opaque color at the bottom.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0xFF53D526});
        scanLine.setImageDrawable(drawable);
    }

    public void setListener(OnScanCompleteListener listener) {
        this.listener = listener;
    }

    public void setAppInfo(Drawable drawable, String label) {
        appIconView.setImageDrawable(drawable);
        appNameView.setText(label);
    }

    public void playScanAnimation() {
        setVisibility(VISIBLE);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator = ObjectAnimator.ofFloat(scanLine, "TranslationY", -scanHeight, scanHeight);
                animator.setDuration(1300);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setInterpolator(new AccelerateInterpolator());
                // With infinite repeats, onAnimationEnd is reached through end() from
                // stopScanAnimation or cancel() on detach, so both run endScan and notify the
                // listener.
                animator.setRepeatCount(repeatCount);
                scanLine.setVisibility(VISIBLE);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        endScan();
                    }
                });
                animator.start();
            }
        }, 200);
    }

    public void stopScanAnimation() {
        // If called within the 200 ms before the animator exists, the delayed start is dropped and
        // the scan ends here as the animator's end would end it.
        animHandler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.end();
        } else {
            endScan();
        }
    }

    /**
     * Shared finish for the animator's end and for a stop that arrives before the animator exists.
     */
    private void endScan() {
        scanLine.setVisibility(GONE);
        if (listener != null) {
            listener.onScanComplete();
        }
    }

    public interface OnScanCompleteListener {
        void onScanComplete();
    }
}
