/*
 * Lets a view learn whether the current touch landed on a pressable span.
 */
package app.span.view;

public interface TouchSpanHost {
    void setTouchSpanHit(boolean isHitTouchSpan);
}
