/*
 * Shows queued HeadsUpItems one at a time as a sliding overlay window. enqueue adds to a FIFO
 * queue and, if nothing is showing, showNextInQueue polls the next item and showItem adds a fresh
 * view that slides down. Dismissal slides the view up, removes it, and after one second advances
 * the queue, so the showing flag stays true until the queue drains. Only the enqueue and
 * queue-advance methods are synchronized.
 */
package app.headsup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class HeadsUpManager {
	/**
	 * Created from the first caller's context; later contexts are ignored.
	 */
	public static HeadsUpManager instance;
	public WindowManager windowManager;
    public boolean showing = false;
    /**
     * Indexes queued items by id so a newer item can displace a queued one; an item leaves it when
     * polled, so a same-id item arriving while its twin is on screen just queues.
     */
    public Map<Integer, HeadsUpItem> itemsById = new HashMap<>();
    public Queue<HeadsUpItem> queue = new LinkedList<>();
    /**
     * Replaced by each showItem call; removal and dismissal act on the latest one.
     */
    public VideoSurface headsUpView;
	public HeadsUpManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void processQueue(HeadsUpManager manager) {
        manager.showNextInQueue();
    }

    public static HeadsUpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsUpManager(context);
        }
        return instance;
    }

    public synchronized void enqueue(HeadsUpItem headsUp) {
        // Example: id 5 queued behind id 3; a new id 5 drops the old one and joins the tail after
        // 3.
        if (itemsById.containsKey(headsUp.getNotificationId())) {
            HeadsUpItem temp = itemsById.get(headsUp.getNotificationId());
            queue.remove(temp);
        }

        itemsById.put(headsUp.getNotificationId(), headsUp);
        queue.add(headsUp);
        // While showing, the item waits until removeHeadsUpView advances the queue.
        if (!showing) {
            showNextInQueue();
        }
    }

    /**
     * Called after each removal to advance. On Lollipop and later, a swipeable item without a
     * content view is consumed without being shown, and the next queued item is tried.
     */
    public final synchronized void showNextInQueue() {
        if (!queue.isEmpty()) {
            HeadsUpItem next = queue.poll();
            itemsById.remove(next.getNotificationId());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && next.getContentView() == null && next.isSwipeable()) {
                showNextInQueue();
            }else {
                showing = true;
                showItem(next);
            }
        } else {
            showing = false;
        }
    }

    public void prepareNotification(HeadsUpItem itemTask) {
        itemTask.buildNotification();
    }

    public synchronized void enqueueWithId(int notificationId, HeadsUpItem headsUp) {
        // The id is set before enqueue so replacement uses it.
        headsUp.setNotificationId(notificationId);
        enqueue(headsUp);
    }

    public void slideOutAndRemove() {
        // Nothing to do unless the overlay is attached to a window.
        if (headsUpView == null || headsUpView.getParent() == null) {
            return;
        }

        // Slides the content 700 px up over 500 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(headsUpView.contentLayout, "translationY", 0f, -700f);
        anim.setDuration(500);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the end of the slide; a cancelled animation also reaches
                // onAnimationEnd.
                removeHeadsUpView();
            }
        });
    }

    public void removeHeadsUpView() {
        if (headsUpView.getParent() != null) {
            windowManager.removeView(headsUpView);
            // A one-second pause separates one item from the next.
            headsUpView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processQueue(HeadsUpManager.this);
                }
            }, 1000);
        }
    }

	public final void showItem(HeadsUpItem item) {
        headsUpView = new VideoSurface(NineAppsApplication.getInstance(), 20);

        // The shared static params object is overwritten on each show.
        LayoutParams params = VideoSurface.layoutParams;
        // Not focusable and not touch-modal: keys go elsewhere and touches outside the overlay
        // reach windows below.
        params.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = LayoutParams.TYPE_SYSTEM_ERROR;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.x = headsUpView.offsetX;
        params.y = 0;
        params.alpha = 1.0f;

        windowManager.addView(headsUpView, params);
        ObjectAnimator anim = ObjectAnimator.ofFloat(headsUpView.contentLayout, "translationY", -700f, 0f);
        anim.setDuration(500);
        anim.start();
        // The item is bound after the window is added and the slide has begun.
        headsUpView.setNotification(item);

        if (item.isPinned()) {
            item.getNotification();
        }
    }

    public void dismissIfCurrent(HeadsUpItem itemTask) {
        if (headsUpView != null) {
            HeadsUpItem current = headsUpView.getHeadsUp();
            // Only the on-screen item is dismissed; a queued item with the same id stays queued.
            if (current.getNotificationId() == itemTask.getNotificationId()) {
                slideOutAndRemove();
            }
        }
    }
}
