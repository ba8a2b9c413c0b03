/*
 * Shows or hides a weakly held view when an EventBus VisibilityEvent carrying the matching key
 * arrives on the main thread. Hide events keep the subscription. The first show event unregisters
 * it, and so does any matching event after the view has been collected. Callers must register the
 * instance themselves.
 */
package app.appdetail;

import android.view.View;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class ViewVisibilitySubscriber {

    public String eventKey;
    /**
     * A weak reference, so the bus subscription does not keep the view alive.
     */
    public WeakReference<View> viewRef;

    public ViewVisibilitySubscriber(View view, String eventKey) {
        this.viewRef = new WeakReference<>(view);
        this.eventKey = eventKey;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VisibilityEvent visibilityEvent) {

        // Events with other keys are ignored; a null event key would throw here.
        if (visibilityEvent.key.equals(eventKey)) {

            View view = viewRef.get();
            if (view != null) {
                if (visibilityEvent.visible) {
                    view.setVisibility(View.VISIBLE);
                    EventBus.getDefault().unregister(this);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }

            } else {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    public static class VisibilityEvent {

        public boolean visible;
        public String key;

        public VisibilityEvent(String key, boolean visible) {
            this.key = key;
            this.visible = visible;
        }
    }
}
