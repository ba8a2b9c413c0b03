package app.appdetail;

import android.view.View;

import java.lang.ref.WeakReference;

import m.a.a.c_2;
import m.a.a.l_2;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows or hides one view on events with a matching key. The view is held weakly, so this
 * subscriber does not keep it alive.
 */
public class ViewVisibilitySubscriber {

    public String eventKey;
    public WeakReference<View> viewRef;

    public ViewVisibilitySubscriber(View view, String eventKey) {
        this.viewRef = new WeakReference<>(view);
        this.eventKey = eventKey;
    }

    @l_2(threadMode = ThreadMode.MAIN)
    public void onEvent(VisibilityEvent visibilityEvent) {

        // The key must be non-null; events with other keys are ignored.
        if (visibilityEvent.key.equals(eventKey)) {

            View view = viewRef.get();
            if (view != null) {
                if (visibilityEvent.visible) {
                    view.setVisibility(View.VISIBLE);
                    // Both a visible event and a collected view lead to this call; hidden events
                    // do not.
                    c_2.d().c(this);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }

            } else {
                c_2.d().c(this);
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
