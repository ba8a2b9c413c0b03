/*
 * Shows one app as an item in a RecyclerView: bindApp fills the rating, title, size, download
 * button and rounded icon from an AppDetails, and a click on the item opens that app's detail
 * screen. bindViews runs from the constructor, looks up the child views and registers the holder
 * as the item's click listener. onClick uses the app stored by the latest non-null bindApp call
 * and does nothing before one, while isDoubleClick filters out rapid repeat clicks through
 * lastClickTime.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.util2.DisplayUtil;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;
import com.mobile.indiapp.widget.LabelImageView;

import java.util.HashMap;

public class AppItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View itemView;
    public Context context;
    public RequestManager requestManager;
    public TextView ratingText;
    public TextView titleText;
    public DownloadButton downloadButton;
    public TextView sizeText;
    public ImageView icon;
    public AppDetails app;

    /**
     * Time of the last click that was let through. isDoubleClick only updates it when it returns
     * false, so clicks at 0, 150 and 300 ms give false, true, false, because 300 is measured
     * against 0.
     */
    public long lastClickTime;

    public AppItemHolder(Context context, View itemView, RequestManager requestManager) {
        super(itemView);
        bindViews(context, itemView, requestManager);
    }

    // Treats a second click within 200 ms as a double click
    public final boolean isDoubleClick() {
        long t = System.currentTimeMillis() - lastClickTime;
        // Requiring t > 0 means a click in the same millisecond, or after the clock moved
        // backwards, is not treated as a double click.
        if (t < 200 && t > 0) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    public final void bindViews(Context context, View itemView, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.itemView = itemView;
        this.context = context;
        ratingText = itemView.findViewById(R.id.item_rating);
        downloadButton = itemView.findViewById(R.id.app_download_btn);
        icon = itemView.findViewById(R.id.app_icon);
        LabelImageView labelImageView = itemView.findViewById(R.id.label_icon);
        titleText = itemView.findViewById(R.id.app_title);
        sizeText = itemView.findViewById(R.id.app_size);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isDoubleClick()) {
            return;
        }
        // Ignores clicks that arrive before bindApp has stored an app.
        if (itemView == null || app == null) {
            return;
        }
        // A non-Activity context takes the separate startDetailReturnHome path.
        if (context instanceof Activity) {
            AppDetailActivity.startWithMap(context, app, "199_3_7_1_0", null);
        } else {
            AppDetailActivity.startDetailReturnHome(context, app, false, "199_3_7_1_0", true);
        }
    }

    public void bindApp(AppDetails app, String fromPage, TrackInfo trackInfo) {
        // A null app leaves the views and the stored app from the previous binding unchanged.
        if (app == null) {
            return;
        }
        this.app = app;
        // The score is halved for display, so a rate score of 9 shows as 4.5.
        ratingText.setText(String.valueOf(this.app.getRateScore() / 2.0f));
        titleText.setText(this.app.getTitle());
        // Uses the size from the gz info when there is one, and otherwise the app's own size.
        sizeText.setText(this.app.getGzInfo() != null ? this.app.getGzInfo().getSize() : this.app.getSize());
        // Holds extra tracking fields that the download button receives together with the string
        // key passed below.
        HashMap extraMap = new HashMap<>();
        extraMap.put("batchId", this.app.getBatchId());
        extraMap.put("IsFromReplaceSource", String.valueOf(this.app.isFromReplaceSource()));
        extraMap.put("userBucket", "" + this.app.getDataBucket());
        downloadButton.setTrackInfo(trackInfo);
        downloadButton.bindApp(this.app, "199_3_7_1_1", extraMap);
        // Loads the icon with corners rounded to 6 dp, converted to pixels for this context, and
        // shows the default round icon until it arrives.
        requestManager.asDrawable()
                .load(app.getIcon())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(context, 6.0f))).placeholder(R.drawable.ic_app_default_round))
                .into(icon);
    }

}
