/*
 * Contract for text spans that SpanTouchDispatcher highlights while pressed and clicks on release.
 */
package app.span.touch;

import android.view.View;

public interface PressableSpan {

    void onClick( View widget);

    void setPressed(boolean isSelected);
}
