/*
 * Builds styled text piece by piece. Setters switch on a colour, an absolute size or a typeface
 * style, and each later append wraps just the newly added text in the matching spans. Settings
 * persist across appends until the public flags are changed directly, and position tracks where
 * the next piece starts. build returns the underlying builder itself, so appending after build
 * also changes the Spannable already handed out.
 */
package app.util2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanBuilder {
    public Context context;

    public boolean colorEnabled = false;
    public int color;
    /**
     * Offset of the next appended text; it matches the builder's length only while text enters the
     * builder solely through append.
     */
    public int position = 0;
    public boolean sizeEnabled = false;
    public int textSize = 0;
    public boolean bold;
    /**
     * Typeface style constant passed to StyleSpan; it is applied only once bold is true.
     */
    public int style = 0;
    public SpannableStringBuilder builder;

    public SpanBuilder(Context context) {
        builder = new SpannableStringBuilder();
        this.context = context;
    }

    public SpanBuilder append(CharSequence text) {
        builder.append(text);

        // Spans must be set before position advances, since each covers position up to position
        // plus the text length. For example, after append("Hi"), setColor(c) and append("there"),
        // "Hi" stays uncoloured over 0 to 2, "there" is coloured from 2 to 7, and position ends at
        // 7.
        applyColorSpan(position, position + text.length());
        applySizeSpan(position, position + text.length());
        applyStyleSpan(position, position + text.length());


        position += text.length();
        return this;
    }

    public final void applySizeSpan(int start, int to) {
        if (sizeEnabled) {
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(textSize);
            // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start take on the style but not
            // text added at its end, so the next append does not inherit this span.
            builder.setSpan(span, start, to, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public final void applyStyleSpan(int start, int to){
        if(bold){
            StyleSpan styleSpan = new StyleSpan(style);
            builder.setSpan(styleSpan, start, to, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
    public SpanBuilder setSizeRes(int dimenResId) {
        // getDimensionPixelSize yields whole pixels, which AbsoluteSizeSpan's single-int
        // constructor also reads as pixels rather than dp.
        final int textSize = context.getResources().getDimensionPixelSize(dimenResId);
        setSize(textSize);
        return this;
    }

    public SpanBuilder setStyle(int style) {
        // Bold is switched on whatever style is passed, so even 0 for normal makes every later
        // append receive a StyleSpan.
        bold = true;
        this.style = style;
        return this;
    }

    @Override
    public String toString() {
        // Returns the plain characters only; all spans are dropped.
        return builder.toString();
    }

    public SpanBuilder setColorRes(int colorResId) {
        // The colour is resolved once here, so later appends reuse that fixed value rather than
        // the resource.
        setColor(context.getResources().getColor(colorResId));
        return this;
    }

    public SpanBuilder setSize(int textSize) {
        sizeEnabled = true;
        this.textSize = textSize;
        return this;
    }


    public final void applyColorSpan(int start, int to) {
        if (colorEnabled) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            builder.setSpan(span, start, to, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

    }

    public SpanBuilder setColor(int color) {
        this.color = color;
        colorEnabled = true;
        return this;
    }

    public Spannable build() {
        return builder;
    }
}
