/*
 * Clock view that shows the current time and date in two text views and refreshes them every 30
 * seconds while it is visible. A static handler holds the layout only weakly and reschedules
 * itself only while isVisibleToUser holds. When that check fails, the loop stops until
 * startTicking runs again on attach or on becoming visible in the window. onFinishInflate must run
 * before startTicking, because it creates the handler.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gamefun.apk2v.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeLayout extends LinearLayout {

    /**
     * These SimpleDateFormat instances use the default locale. The 12-hour pattern has no AM/PM
     * marker.
     */
    public SimpleDateFormat timeFormat24h = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat timeFormat12h = new SimpleDateFormat("hh:mm");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd");
    public TextView dateView;
    public TextView timeView;
    /**
     * True between attach and detach. Together with window visibility it decides whether ticks
     * continue.
     */
    public boolean ticking;

    public DateTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTimeLayout(Context context) {
        super(context);
    }

    public TimeTickHandler timeTickHandler;

    public DateTimeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clearing pending tick messages first keeps repeated starts from stacking several timers. The
     * first refresh comes 30 s later, so a minute change shows within about 30 s while visible.
     */
    public final void startTicking() {
        ticking = true;
        timeTickHandler.removeMessages(0);
        timeTickHandler.sendEmptyMessageDelayed(0, 30000);
    }

    public final void stopTicking() {
        ticking = false;
        timeTickHandler.removeMessages(0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stopped before super so no tick message outlives the attachment.
        stopTicking();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restarts only while attached, since a hidden window lets the tick loop lapse without
        // clearing ticking.
        if (visibility == View.VISIBLE && ticking) {
            startTicking();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        dateView = findViewById(R.id.date);
        timeView = findViewById(R.id.time);
        timeTickHandler = new TimeTickHandler(this);
        // Fills the text immediately so the view does not stay blank until the first 30-second
        // tick.
        refreshTime();
    }

    public final void refreshTime() {
        Date date = new Date();
        updateTimeText(date);
        updateDateText(date);
    }

    public final boolean isVisibleToUser() {
        return isShown() && getWindowVisibility() == View.VISIBLE && ticking;
    }

    public final void updateTimeText(Date date) {
        // Chooses the pattern from the device's 24-hour setting on every refresh, so a change to
        // that setting applies at the next tick.
        if (DateFormat.is24HourFormat(getContext())) {
            String time24hString = timeFormat24h.format(date);
            timeView.setText(time24hString);
        } else {
            String time12hString = timeFormat12h.format(date);
            timeView.setText(time12hString);
        }
    }

    public final void updateDateText(Date date) {
        String dateString = dateFormat.format(date);
        dateView.setText(dateString);
    }

    /**
     * The weak reference lets a detached layout be collected even if a tick message is still
     * queued.
     */
    public static class TimeTickHandler extends Handler {
        public WeakReference<DateTimeLayout> layoutRef;

        public TimeTickHandler(DateTimeLayout layout) {
            layoutRef = new WeakReference<DateTimeLayout>(layout);
        }

        public final DateTimeLayout getLayout() {
            return layoutRef != null ? layoutRef.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            DateTimeLayout layout = getLayout();
            if (layout == null) {
                return;
            }
            // The next tick is queued before the refresh. If the layout is hidden or not ticking,
            // nothing is queued and the loop ends.
            if (shouldUpdate(layout)) {
                sendEmptyMessageDelayed(0, 30000);
                updateTime(layout);
            }
        }
    }

    public static boolean shouldUpdate(DateTimeLayout layout) {
        return layout.isVisibleToUser();
    }

    public static void updateTime(DateTimeLayout layout) {
        layout.refreshTime();
    }
}
