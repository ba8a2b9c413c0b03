/*
 * Builds the footer row in code: a small spinner followed by a text, centred in a full-width row.
 * setState maps each state code to the spinner's visibility, the text and the row's visibility.
 * HomeRecyclerView switches it between loading, complete, failed and no-more as pages load.
 */
package com.mobile.indiapp.widget.xrecycler;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gamefun.apk2v.R;

/**
 * Footer row of XRecyclerView: a spinner with "loading" while the next page is fetched, a
 * retry text after a failed page, "no more data" at the end of the list, hidden otherwise.
 */
public class LoadingMoreFooter extends LinearLayout {
    /**
     * Codes taken by setState; anything other than LOADING, NOMORE or FAILED is handled like
     * COMPLETE.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;
    public static final int STATE_FAILED = 3;

    public ProgressBar progressBar;
    public TextView textView;
    public int state = STATE_COMPLETE;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Full width with wrapping height, so the centred content sits in the middle of the list
        // row.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 12 dp in pixels, used both for the vertical padding and for the gap between spinner and
        // text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        // The footer starts hidden until a load begins.
        setState(STATE_COMPLETE);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                // Only the loading state shows the spinner; the others hide it.
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(R.string.xrecycle_loading);
                setVisibility(View.VISIBLE);
                break;
            case STATE_NOMORE:
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.no_more_data);
                setVisibility(View.VISIBLE);
                break;
            case STATE_FAILED:
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.xrecycle_load_failed);
                setVisibility(View.VISIBLE);
                break;
            default:
                // COMPLETE and any unknown code hide the whole row; the spinner's visibility is
                // left as it was, and LOADING sets it again.
                setVisibility(View.GONE);
                break;
        }
    }

    public int getState() {
        return state;
    }
}
