/*
 * Shows a short text on one or two centered lines, framed by a start icon and an end icon. setText
 * hides the view for empty text; otherwise it works out the width left after the icons and calls
 * splitText, deferring to the first pre-draw pass when the view has not been measured yet.
 * splitText lays the text out with StaticLayout to find the line breaks, then places the icons on
 * one line or spreads them over two. applyStyle swaps icons and color for later splits.
 */
package com.mobile.indiapp.appdetail.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.detail.helper.GeometryUtil;

import androidx.core.content.ContextCompat;

import com.mobile.indiapp.R;

public class OneWordView extends LinearLayout {
    public TextView firstLine;
    public TextView secondLine;
    public Drawable startIcon;
    public Drawable endIcon;

    /**
     * All four constructors run the same setup: vertical centered layout, two line views and both
     * icons with bounds.
     */
    public OneWordView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        firstLine = createLineView();
        secondLine = createLineView();
        startIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title1);
        // setCompoundDrawables uses a drawable's existing bounds, so bounds are set to the
        // intrinsic size here and in applyStyle.
        startIcon.setBounds(0,0,startIcon.getIntrinsicWidth(),startIcon.getIntrinsicHeight());
        endIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title2);
        endIcon.setBounds(0,0,endIcon.getIntrinsicWidth(),endIcon.getIntrinsicHeight());
        addView(firstLine);
        addView(secondLine);
    }

    public OneWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        firstLine = createLineView();
        secondLine = createLineView();
        startIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title1);
        startIcon.setBounds(0,0,startIcon.getIntrinsicWidth(),startIcon.getIntrinsicHeight());
        endIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title2);
        endIcon.setBounds(0,0,endIcon.getIntrinsicWidth(),endIcon.getIntrinsicHeight());
        addView(firstLine);
        addView(secondLine);
    }

    public OneWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        firstLine = createLineView();
        secondLine = createLineView();
        startIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title1);
        startIcon.setBounds(0,0,startIcon.getIntrinsicWidth(),startIcon.getIntrinsicHeight());
        endIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title2);
        endIcon.setBounds(0,0,endIcon.getIntrinsicWidth(),endIcon.getIntrinsicHeight());
        addView(firstLine);
        addView(secondLine);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OneWordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        firstLine = createLineView();
        secondLine = createLineView();
        startIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title1);
        startIcon.setBounds(0,0,startIcon.getIntrinsicWidth(),startIcon.getIntrinsicHeight());
        endIcon = ContextCompat.getDrawable(getContext(), R.drawable.sub_title2);
        endIcon.setBounds(0,0,endIcon.getIntrinsicWidth(),endIcon.getIntrinsicHeight());
        addView(firstLine);
        addView(secondLine);
    }

    public void setText(final String text) {
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Each icon width is subtracted twice here: a measured width of 300 with 20px icons
            // leaves 220.
            final int w = getMeasuredWidth() - startIcon.getIntrinsicWidth() * 2 - endIcon.getIntrinsicWidth() * 2;
            // A width of zero or less means the view has not been measured or the icons fill it,
            // so the split waits for the pre-draw pass.
            if (w > 0) {
                splitText(text, w);
            } else {
                // Not measured yet: split once the width is known
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // This path subtracts each icon width once, so for the same sizes it
                        // splits at 260.
                        int w = getMeasuredWidth() - startIcon.getIntrinsicWidth() - endIcon.getIntrinsicWidth();
                        applyTextForWidth(OneWordView.this, text, w);
                        // Removing the listener makes it run only once; returning false cancels
                        // the current frame so the next draw already shows the split text.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            }
        }
    } 

    public final TextView createLineView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(13);
        textView.setText(" ");
        textView.setSingleLine();
        int padding = GeometryUtil.dpToPx(getContext(), 1, TypedValue.COMPLEX_UNIT_DIP);
        textView.setCompoundDrawablePadding(padding);
        textView.setTextColor(getResources().getColor(R.color.white60));
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = padding;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Static entry point used by the pre-draw listener.
     */
    public static void applyTextForWidth(OneWordView view, String text, int width) {
        view.splitText(text, width);
    }

    /**
     * Icons already on the lines stay until the next splitText; setText's width also uses the new
     * icon sizes only from then on.
     */
    public void applyStyle(int startRes, int endRes, int textColorRes) {
        startIcon = ContextCompat.getDrawable(getContext(), startRes);
        startIcon.setBounds(0,0,startIcon.getIntrinsicWidth(),startIcon.getIntrinsicHeight());
        endIcon = ContextCompat.getDrawable(getContext(), endRes);
        endIcon.setBounds(0,0,endIcon.getIntrinsicWidth(),endIcon.getIntrinsicHeight());
        firstLine.setTextColor(getResources().getColor(textColorRes));
        secondLine.setTextColor(getResources().getColor(textColorRes));
    }

    public final void splitText(String text, int width) {
        // The layout exists only to learn where the text breaks at this width using the first
        // line's paint; no extra line spacing is added.
        StaticLayout layout = new StaticLayout(text, firstLine.getPaint(), width, Layout.Alignment.ALIGN_CENTER, 0f, 0f, false);
        final int lineCount = layout.getLineCount();
        // Text that fits on one line carries both icons, and the second line is hidden.
        if (lineCount == 1) {
            firstLine.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            firstLine.setText(text);
            secondLine.setVisibility(GONE);
            firstLine.setCompoundDrawables(startIcon, null, endIcon, null);
        } else {
            firstLine.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            secondLine.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            // shown again when an earlier one-line text hid it
            secondLine.setVisibility(VISIBLE);
            int end1 = layout.getLineEnd(0) - 1;
            int end2 = layout.getLineEnd(1) - 1;
            // A second line under 3 characters is extended through the third line: ends 10, 12, 20
            // give end1 9 and end2 19. Text past end2 is not shown.
            if (end2 - end1 < 3 && lineCount > 2) {
                end2 = layout.getLineEnd(2) - 1;
            }
            // The first line stops before end1; in the example it shows "hello" and the second
            // line " world".
            firstLine.setText(text.substring(0, end1));
            // secondLine is set only when end2 lies after end1 and inside the text, and it runs
            // through end2. Otherwise it keeps its earlier text.
            if (end2 > end1 && end2 < text.length()) {
                secondLine.setText(text.substring(end1, end2 + 1));
            }
            // Start icon at the head of the first line, end icon at the tail of the second.
            firstLine.setCompoundDrawables(startIcon, null, null, null);
            secondLine.setCompoundDrawables(null, null, endIcon, null);
        }
    }
}
