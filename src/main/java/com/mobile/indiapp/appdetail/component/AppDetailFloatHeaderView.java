/*
 * Header row for an app's details, showing icon, title, size and a download button.
 * onFinishInflate looks up the child views; bindDetails then loads the icon through Glide and
 * fills text and button from AppDetails. setDownloadOnClickListener may be called before or after
 * inflation: the listener is kept in a field and attached at whichever of the two comes later.
 * applyTheme and bindDetails use the child views, so they need inflation to have finished.
 */
package com.mobile.indiapp.appdetail.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.BitmapUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;

public class AppDetailFloatHeaderView extends RelativeLayout {

    public TextView titleView;
    public ImageView iconView;
    public TextView sizeView;
    public DownloadButton downloadButton;
    /**
     * Kept so that a listener set before inflation can still be attached in onFinishInflate.
     */
    public DownloadButton.OnButtonStateListener downloadListener;


    public AppDetailFloatHeaderView(Context context) {
        super(context);
    }

    public AppDetailFloatHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDetailFloatHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppDetailFloatHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindDetails(RequestManager glide, AppDetails details, Bitmap placeholder, String source, HashMap<String, String> ext) {
        // Null details return without touching any view, leaving the previous content in place.
        if (details == null) {
            return;
        }
        
        // A supplied bitmap serves as the placeholder while the icon loads; otherwise the default
        // corner icon is shown.
        if (placeholder != null){
            glide.load(details.getIcon()).apply(RequestOptions.placeholderOf(BitmapUtils.bitmapToDrawable(getContext(), placeholder))).into(iconView);
        } else {
            glide.load(details.getIcon()).apply(RequestOptions.placeholderOf(R.drawable.default_icon_corner)).into(iconView);
        }
        titleView.setText(details.getTitle());
        // Size comes from the gz info when present, otherwise from the details themselves.
        if(details.getGzInfo() != null) {
            sizeView.setText(details.getGzInfo().getSize());
        } else {
            sizeView.setText(details.getSize());
        }

        // Without a publish id the button is not rebound and keeps whatever app it was bound to
        // earlier.
        if (details.getPublishId() != null) {
            downloadButton.bindApp(details, source, ext);
        }

        // The position is cleared first so a reused view does not keep the previous app's value;
        // HOME is tested before UPGRADE.
        downloadButton.setForceRecAppShowPosition("");
        if (isPosition2PreDownload(details)) {
            downloadButton.setForceRecAppShowPosition(ForceRecommendAppBean.POSITION_HOME);
        } else if (isPosition3PreDownload(details)) {
            downloadButton.setForceRecAppShowPosition(ForceRecommendAppBean.POSITION_UPGRADE);
        }
    }

    /**
     * True only when the silent pre-download position equals POSITION_HOME.
     */
    public final boolean isPosition2PreDownload(AppDetails appDetails) {
        if (ForceRecommendAppBean.POSITION_HOME.equals(appDetails.getSilentPreDownloadShowPosition())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the silent pre-download position equals POSITION_UPGRADE.
     */
    public final boolean isPosition3PreDownload(AppDetails appDetails) {
        if (ForceRecommendAppBean.POSITION_UPGRADE.equals(appDetails.getSilentPreDownloadShowPosition())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.item_title);
        iconView = findViewById(R.id.icon);
        sizeView = findViewById(R.id.item_size);
        downloadButton = findViewById(R.id.download_button);
        // Attaches a listener that setDownloadOnClickListener stored before the button existed.
        if (downloadListener != null) {
            downloadButton.addStateListener(downloadListener);
        }
    }

    /**
     * All three arguments are resource ids, resolved here, not color values.
     */
    public void applyTheme(int bg, int titleColor, int sizeColor) {
        titleView.setTextColor(getResources().getColor(titleColor));
        sizeView.setTextColor(getResources().getColor(sizeColor));
        setBackgroundResource(bg);
    }

    /**
     * Wraps the click listener so that it runs only when the button reports state 0, receiving the
     * download button as the clicked view.
     */
    public void setDownloadOnClickListener(final View.OnClickListener listener) {
        downloadListener = new DownloadButton.OnButtonStateListener() {
            @Override
            public void onButtonStateChanged(View button, int state, AppDetails appDetails) {
                if (state == 0) {
                    listener.onClick(downloadButton);
                }
            }
        };
        // Before inflation the button is still null; onFinishInflate attaches the stored listener
        // later.
        if (null != downloadButton) {
            downloadButton.addStateListener(downloadListener);
        }
    }
}
