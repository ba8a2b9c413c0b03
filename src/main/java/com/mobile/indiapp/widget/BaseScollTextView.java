/*
 * Base for a TextSwitcher that cycles through a list, showing one item at a time as HTML text
 * built by the subclass's buildText. readAttributes sets the style fields and then installs this
 * class as the view factory, so both child TextViews are made from those values. setData picks the
 * in and out animations from direction, shows the item at currentIndex modulo the list size, and
 * starts the ScrollHandler loop when there are at least two items. Each tick advances currentIndex
 * and reschedules after delayTime. A click on the text reports displayIndex to the listener.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mobile.indiapp.R;

import java.util.List;

public abstract class BaseScollTextView<T> extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public int textSize = 14;
    public int textColor = 0xff000000;
    public boolean singleLine = false;
    public TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.START;
    public int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; // 对齐方式
    /**
     * Counts every switch and is never reset here, so a new list continues from currentIndex
     * modulo its size: after 7 switches, a 3-item list starts at item 1.
     */
    public int currentIndex = 0;// 已切换的次数
    public int displayIndex = 0;// 当前显示项的索引
    public int delayTime = 3000;// 延时长，即要显示的毫秒数
    public int direction = 0;// 切换方向，取值0~3
    public OnItemClickListener2 itemClickListener;// item点击时要触发的监听
    public Context context;

    public Handler handler;

    public List<T> items;

    public BaseScollTextView(Context context) {
        this(context, null);
    }

    public BaseScollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs, defStyle);
    }

    public final void readAttributes(AttributeSet attrs, int defStyle) {
        // Created before anything can post message 0; the no-argument Handler binds to the
        // constructing thread's looper.
        handler = new ScrollHandler();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseScollTextView,
                defStyle, 0);

        singleLine = typedArray.getBoolean(R.styleable.BaseScollTextView_st_single_line, false);

        delayTime = typedArray.getInteger(R.styleable.BaseScollTextView_st_delay_time, delayTime);
        if (typedArray.hasValue(R.styleable.BaseScollTextView_st_text_size)) {
            // The dimension comes back in pixels and is divided by scaledDensity to get the sp
            // value that setTextSize expects: 42 px at a scaled density of 3 gives 14.
            textSize = Math.round(typedArray.getDimension(R.styleable.BaseScollTextView_st_text_size,
                    textSize) / getResources().getDisplayMetrics().scaledDensity);
        }

        textColor = typedArray.getColor(R.styleable.BaseScollTextView_st_text_color, textColor);

        int tmp;
        // Defaults to 2 (END) when the attribute is absent; a value outside 0-3 leaves the field's
        // START initializer.
        tmp = typedArray.getInt(R.styleable.BaseScollTextView_st_ellipsize,
                2);
        switch (tmp) {
            case 0:
                ellipsize = TextUtils.TruncateAt.START;
                break;

            case 1:
                ellipsize = TextUtils.TruncateAt.MIDDLE;
                break;

            case 2:
                ellipsize = TextUtils.TruncateAt.END;
                break;

            case 3:
                ellipsize = TextUtils.TruncateAt.MARQUEE;
                break;
        }
        // Only 1 and 2 change the alignment; any other value, including the default passed here,
        // keeps left and vertically centred.
        tmp = typedArray.getInt(R.styleable.BaseScollTextView_st_gravity,
                gravity);
        switch (tmp) {
            case 1:
                gravity = Gravity.CENTER;
                break;

            case 2:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }

        direction = typedArray.getInt(R.styleable.BaseScollTextView_st_direction, 0);

        typedArray.recycle();

        // Must come last: makeView reads the style fields set above.
        setFactory(this);
    }

    @Override
    public View makeView() {
        // Each child gets the current style and is fixed at two lines; on click it reports the
        // index shown at click time, not the one shown when the view was made.
        TextView textView = new TextView(context);
        textView.setGravity(gravity);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setSingleLine(singleLine);
        textView.setEllipsize(ellipsize);
        textView.setLines(2);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listenerOf(BaseScollTextView.this) != null) {
                    listenerOf(BaseScollTextView.this).onItemClick(displayIndexOf(BaseScollTextView.this), textView);
                }
            }
        });

        return textView;
    }

    /**
     * Returns HTML markup for the item at position; setData and ScrollHandler both pass it through
     * Html.fromHtml.
     */
    public abstract String buildText(List<T> items, int position);

    public void setData(List<T> items) {
        // A null or empty list is ignored, leaving any previous items and a running loop in place.
        if (items == null || items.size() == 0) {
            return;
        }

        // Values other than 0-3 keep whatever animations were set before.
        switch (direction) {
            case 0:
                setOutAnimation(context, R.anim.scroll_text_out_right);
                setInAnimation(context, R.anim.scroll_text_in_right);
                break;

            case 1:
                setOutAnimation(context, R.anim.scroll_text_out_up);
                setInAnimation(context, R.anim.scroll_text_in_up);
                break;

            case 2:
                setOutAnimation(context, R.anim.scroll_text_out_down);
                setInAnimation(context, R.anim.scroll_text_in_down);
                break;

            case 3:
                setOutAnimation(context, R.anim.scroll_text_out_left);
                setInAnimation(context, R.anim.scroll_text_in_left);
                break;
        }

        this.items = items;

        displayIndex = currentIndex % items.size();
        setText(Html.fromHtml(buildText(items, displayIndex)));

        if (items.size() > 1) {
            // The hasMessages check stops a second setData from starting a second loop, which
            // would halve the interval.
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, delayTime);
            }
        }
    }

    /**
     * Takes effect from the next scheduled tick; the pending message keeps its old delay.
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Read on the next setData call, where the animations are chosen.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * setFactory in readAttributes already built both child views, so this and the other style
     * setters also put the value on them.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setEllipsize(ellipsize);
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setGravity(gravity);
        }
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    /**
     * setLines(2) is applied again after setSingleLine, since setSingleLine can change the line
     * count.
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setSingleLine(singleLine);
            ((TextView) getChildAt(i)).setLines(2);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(textColor);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(textSize);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop that onDetachedFromWindow cancelled; with one item or none the text
        // never scrolls.
        if (items != null && items.size() > 1 && !handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, delayTime);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(0);
    }

    public class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each tick reschedules itself. Detaching from the window removes the message, and
            // attaching again starts the loop while there are two items or more.
            if (msg.what == 0) {
                currentIndex++;
                // With 3 items, currentIndex 4 shows item 1.
                displayIndex = currentIndex % itemsOf(BaseScollTextView.this).size();
                setText(Html.fromHtml(buildText(itemsOf(BaseScollTextView.this), displayIndex)));
                sendEmptyMessageDelayed(0, delayOf(BaseScollTextView.this));
            }
        }
    }


    public interface OnItemClickListener2 {
        public void onItemClick(int position, TextView view);
    }

    /**
     * Static helpers that the click listener and ScrollHandler use to reach the fields by
     * instance.
     */
    public static int displayIndexOf(BaseScollTextView baseScollTextView) {
        return baseScollTextView.displayIndex;
    }

    public static OnItemClickListener2 listenerOf(BaseScollTextView baseScollTextView) {
        return baseScollTextView.itemClickListener;
    }

    /**
     * Returns the index it stored, so the call can be used inside an expression.
     */
    public static int setDisplayIndex(BaseScollTextView baseScollTextView, int index) {
        baseScollTextView.displayIndex = index;
        return index;
    }

    /**
     * Post-increment: returns the count before advancing, so 5 is returned and currentIndex
     * becomes 6.
     */
    public static int advanceIndex(BaseScollTextView baseScollTextView) {
        return baseScollTextView.currentIndex++;
    }

    public static int currentIndexOf(BaseScollTextView baseScollTextView) {
        return baseScollTextView.currentIndex;
    }

    public static List itemsOf(BaseScollTextView baseScollTextView) {
        return baseScollTextView.items;
    }

    public static int delayOf(BaseScollTextView baseScollTextView) {
        return baseScollTextView.delayTime;
    }
}
