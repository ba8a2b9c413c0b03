/*
 * Header item whose work goes through a child download button found by id on each call. refresh
 * asks the button to refresh its state, getView returns this layout, and
 * setDownloadOnClickListener turns off the datapack dialog and forwards a change to state 0 as a
 * click on the button.
 */
package com.mobile.indiapp.appdetail.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.detail.item.HeaderItem;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.DownloadButton;

public class PullDetailInfoHeaderView extends LinearLayout implements HeaderItem {
    public PullDetailInfoHeaderView(Context context) {
        super(context);
    }

    public PullDetailInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullDetailInfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullDetailInfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void refresh() {
        // The button is looked up on each call rather than cached, so it must be a child by the
        // time refresh runs.
        DownloadButton downloadBtn = findViewById(R.id.download_button);
        downloadBtn.refreshButtonState();
    }

    @Override
    public View getView() {
        return this;
    }

    public void setDownloadOnClickListener(final View.OnClickListener listener) {
        final DownloadButton downloadButton = findViewById(R.id.download_button);
        // The datapack download dialog is switched off before the listener is added.
        downloadButton.setShowDatapackDownloadDialog(false);
        // Each call adds another listener; nothing in this class removes earlier ones.
        downloadButton.addStateListener(new DownloadButton.OnButtonStateListener() {
            @Override
            public void onButtonStateChanged(View button, int state, AppDetails appDetails) {
                if (state == 0) {
                    listener.onClick(downloadButton);
                }
            }
        });
    }
}
