/*
 * Shows a TextView with the given text, or hides it completely when the text is null or empty.
 */
package app.sp.hook;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class TextViewUtils {
    public static final void setTextOrGone(TextView textView, String text) {
        Intrinsics.checkNotNullParameter(textView, "$this$setTextOrGoneWithEmpty");
        int v;
        if (text != null && text.length() != 0) {
            v = 0;
        } else {
            v = 1;
        }

        // v is 1 for null or empty text; in that case the hidden view keeps whatever text it
        // already had.
        if (v != 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
