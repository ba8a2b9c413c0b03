/*
 * Tracks one pressed PressableSpan across a touch gesture on a TextView. A down event finds the
 * span under the finger, presses it and selects its text. A move off that span releases it, and an
 * up event clicks whatever is still pressed. Any other action cancels the highlight. Each step
 * tells a TouchSpanHost widget whether a span is hit, and the return value tells the caller
 * whether the event was consumed.
 */
package app.span.touch;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

import app.span.view.TouchSpanHost;

public class SpanTouchDispatcher {

    /**
     * Span pressed in the current gesture. It is set on ACTION_DOWN and cleared on release or when
     * the finger leaves the span.
     */
    public PressableSpan pressedSpan = null;

    public PressableSpan findSpanAt(TextView widget, Spannable buffer,
                                    MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates by removing padding and adding scroll.
        // For example, touch x 50 with left padding 10 and scroll 0 gives layout x 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = 0;
        try {
            off = layout.getOffsetForHorizontal(line, x);
            // Touches outside the text of the line hit no span
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                off = -1;
            }

            PressableSpan[] spans = buffer.getSpans(off, off, PressableSpan.class);
            return spans.length > 0 ? spans[0] : null;

        } catch (IndexOutOfBoundsException e) {
        }
        // Reached only when a layout or span lookup threw IndexOutOfBoundsException, which counts
        // as no span.
        return null;
    }

    public boolean onTouch(TextView widget, Spannable buffer,
                           MotionEvent event) {
        boolean hasHit;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpanAt(widget, buffer, event);

            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
            if (widget instanceof TouchSpanHost) {
                ((TouchSpanHost) widget).setTouchSpanHit(pressedSpan != null);
            }
            hasHit = pressedSpan != null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            PressableSpan touchedSpan = findSpanAt(widget, buffer, event);

            // Moving onto another span or onto empty space releases the press; moving within the
            // same span keeps it.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            if (widget instanceof TouchSpanHost) {
                ((TouchSpanHost) widget).setTouchSpanHit(pressedSpan != null);
            }
            hasHit = pressedSpan != null;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                pressedSpan.onClick(widget);
                hasHit = true;
            } else {
                hasHit = false;
            }
            // Cleared after every up event so the next gesture starts with no pressed span.
            pressedSpan = null;
            Selection.removeSelection(buffer);
            if (widget instanceof TouchSpanHost) {
                ((TouchSpanHost) widget).setTouchSpanHit(hasHit);
            }
        } else {
            // Other actions, such as cancel, unpress the span and always report the event as not
            // consumed.
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
            }
            if (widget instanceof TouchSpanHost) {
                ((TouchSpanHost) widget).setTouchSpanHit(false);
            }
            Selection.removeSelection(buffer);
            return false;
        }
        return hasHit;
    }
}
