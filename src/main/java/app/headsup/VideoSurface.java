/*
 * Holds the heads-up item being shown, fills its content frame from that item and schedules its
 * own dismissal. Each setNotification call replaces whatever was shown and restarts the timer, so
 * a new item arriving before the old timeout starts a fresh countdown. When the timer fires, it
 * asks the HeadsUpManager singleton to slide the window out and remove it.
 */
package app.headsup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The heads-up overlay window: shows an item's content view (or its title and text) in contentLayout, which the
 * manager slides in and out, and slides itself out once the item's timeout in seconds has passed.
 */
public class VideoSurface extends FrameLayout {

    /**
     * Static, so every instance shares one set of window parameters.
     */
    public static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public int offsetX;
    public FrameLayout contentLayout;
    public HeadsUpItem headsUp;

    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending dismissal.
     */
    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            HeadsUpManager.getInstance(getContext()).slideOutAndRemove();
        }
    };

    public VideoSurface(Context context, int offsetX) {
        super(context);
        this.offsetX = offsetX;
        contentLayout = new FrameLayout(context);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setNotification(HeadsUpItem item) {
        headsUp = item;
        contentLayout.removeAllViews();
        View content = item.getContentView();
        // Without a custom view, a vertical pair of title and text views is built instead.
        if (content == null) {
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            TextView text = new TextView(getContext());
            text.setText(item.getText());
            texts.addView(title);
            texts.addView(text);
            content = texts;
        } else if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // A custom view still attached to another parent was detached just above, since a view can
        // have only one parent.
        contentLayout.addView(content);
        removeCallbacks(dismissTask);
        // Any earlier countdown is cancelled first; for example, a timeout of 5 posts the
        // dismissal 5000 ms later.
        postDelayed(dismissTask, item.getTimeout() * 1000L);
    }

    public HeadsUpItem getHeadsUp() {
        return headsUp;
    }
}
