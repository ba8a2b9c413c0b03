/*
 * Movement method that passes text touches to a shared SpanTouchDispatcher first. When no
 * pressable span consumes the event, it falls back to plain Touch handling instead of
 * LinkMovementMethod's own link handling.
 */
package app.span.touch;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

public class SafeLinkMovementMethod extends LinkMovementMethod {

    public static SafeLinkMovementMethod instance;
    public static SpanTouchDispatcher dispatcher = new SpanTouchDispatcher();

    /**
     * Lazily creates one shared instance; every user also shares the static dispatcher and its
     * pressed span.
     */
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new SafeLinkMovementMethod();

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean ispatch = dispatcher.onTouch(widget, buffer, event);
        if (ispatch) {
            return true;
        } else {
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
