/*
 * Joins text segments into one SpannableStringBuilder and applies each segment's spans only over
 * that segment's characters.
 */
package app.util2;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

public class SpanUtil {

    public static class SpanSegment {

        public String text;

        public CharacterStyle[] spans;
    }

    public static SpannableStringBuilder buildSpannable(SpanSegment... segments) {
        String text = "";
        // Each segment needs non-null text and a non-null spans array; an empty array leaves that
        // text plain.
        for (int idx = 0; idx < segments.length; idx++) {
            text += segments[idx].text;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int spanStart = 0;
        int spanEnd;
        for (int idx = 0; idx < segments.length; idx++) {
            // Ranges follow the order of the joined text: for "ab" then "cde", the spans go on [0,
            // 2) and [2, 5).
            spanEnd = spanStart + segments[idx].text.length();
            for (int j = 0; j < segments[idx].spans.length; j++) {
                // Exclusive at both ends means text later inserted at either edge of a range does
                // not take on its style.
                ssb.setSpan(segments[idx].spans[j], spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spanStart = spanEnd;
        }

        return ssb;
    }

    /**
     * Change the size of the text pixels independent of the current density
     */
    public static CharacterStyle absoluteSizeSpan(int sizeInPx) {
        return new AbsoluteSizeSpan(sizeInPx);
    }

    public static CharacterStyle foregroundColorSpan(int color) {
        return new ForegroundColorSpan(color);
    }
}
