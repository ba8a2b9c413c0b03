/*
 * Chat bubble view that inflates the gif_chat layout into itself and fills its background, text,
 * time and read-status views. The message text is drawn with its own spans and followed by a run
 * of transparent dots. The length of that run depends on whether the read-status view is visible,
 * so setReadStatusVisibility re-runs setChatText with the stored text to rebuild it.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.indiapp.R;

import app.util2.DisplayUtil;

public class ChatTextView extends FrameLayout {

    /**
     * Last text passed to setChatText, kept so the padding can be rebuilt when the status
     * visibility changes; it is null until the first call.
     */
    public String currentText;

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public final void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gif_chat, this, true);
    }

    public void setChatBackGround(int resId) {
        View layout = findViewById(R.id.layout_chat_background);
        layout.setBackgroundResource(resId);
    }

    public void setChatText(String text) {
        currentText = text;
        TextView textView = findViewById(R.id.tv_chat_text);
        StyledSegment segement = new StyledSegment();
        // Message text in black at 14, converted by DisplayUtil.dp2px into the pixel size that
        // AbsoluteSizeSpan expects.
        segement.spans = new CharacterStyle[]{createSizeSpan(DisplayUtil.dp2px(getContext(), 14.0F)),
                createColorSpan(Color.BLACK)};
        segement.text = text;

        // 透明占位字符，已读状态可见时占位更长
        StyledSegment dot = new StyledSegment();
        // Each segment gets its own span objects, because setting the same span object again on a
        // Spannable moves it instead of adding a second one.
        dot.spans = new CharacterStyle[]{createSizeSpan(DisplayUtil.dp2px(getContext(), 14.0F)),
                createColorSpan(Color.TRANSPARENT)};
        // Visibility is read at call time, so the padding follows the status view's current state:
        // 14 dots when it is visible, 8 otherwise.
        boolean showStatus = (findViewById(R.id.tv_reader_status).getVisibility() == View.VISIBLE);
        dot.text = showStatus ? ".............." : "........";

        SpannableStringBuilder builder = buildSpannedText(segement,dot);
        textView.setText(builder);
    }

    public void setChatTime(String time) {
        TextView textView = findViewById(R.id.tv_chat_time);
        textView.setText(time);
    }

    public void setReadStatus(boolean isRead) {
        View readStatus = findViewById(R.id.tv_reader_status);
        if (isRead) {
            readStatus.setBackgroundResource(R.drawable.write_message_has_read);
        } else {
            readStatus.setBackgroundResource(R.drawable.write_message_no_read);
        }
    }

    public void setReadStatusVisibility(int visiblity) {
        View readStatus = findViewById(R.id.tv_reader_status);
        readStatus.setVisibility(visiblity);
        if (currentText != null) {
            setChatText(currentText);
        }
    }

    /**
     * Pairs a piece of text with the spans that should cover exactly that piece.
     */
    public class StyledSegment {
        public CharacterStyle[] spans;
        public String text;
    }

    public CharacterStyle createColorSpan(int color) {
        return new ForegroundColorSpan(color);
    }

    public CharacterStyle createSizeSpan(int size) {
        return new AbsoluteSizeSpan(size);
    }

    /**
     * Joins all segment texts, then sets each segment's spans over its own range with
     * EXCLUSIVE_EXCLUSIVE flags. For "Hi" plus 8 dots, the first spans cover 0 to 2 and the dot
     * spans cover 2 to 10.
     */
    public SpannableStringBuilder buildSpannedText(StyledSegment... segments) {
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            textBuilder.append(segments[i].text);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(textBuilder);
        int index = 0;
        int prevIndex = 0;
        for (int i = 0; i < segments.length; i++) {
            // index is the exclusive end of segment i and prevIndex is its start, so the ranges
            // tile the whole text without gaps.
            index = prevIndex + segments[i].text.length();
            for (int j = 0; j < segments[i].spans.length; j++) {
                builder.setSpan(segments[i].spans[j], prevIndex, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            prevIndex = index;
        }
        return builder;
    }
}
