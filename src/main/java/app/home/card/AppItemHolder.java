/*
 * Binds one ranked app row of a list and opens that app's detail screen when the row is tapped.
 * initViews finds the row's child views and stores the context, image loader and codes; it must
 * run before bindData or onClick, since both read what it stores. bindData fills the title,
 * version, size, update time, halved rating, rank badge and hot marker. It also hands the download
 * button a per-row copy of the holder's track info. Tapping the row starts the detail screen with
 * the icon as the shared element and logs an event carrying the page code.
 */
package app.home.card;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;

public class AppItemHolder extends BaseTrackHolder implements View.OnClickListener {

    public RequestManager imageLoader;
    public Context context;
    public String pageCode;
    public AppDetails appDetails;
    public String trackParam;
    public HashMap<String, String> extraParams;

    public DownloadButton downloadButton;
    public TextView versionView;
    public TextView sizeView;
    public TextView ratingView;
    public TextView updateTimeView;
    public TextView titleView;
    public TextView rankView;
    public TextView promoView;
    public ImageView iconView;
    public ImageView hotView;

    public AppItemHolder(Context context, View itemView,
                         RequestManager imageLoader, String pageCode,
                         HashMap<String, String> extraParams, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        initViews(context, imageLoader, pageCode, extraParams);
    }

    public final void initViews(Context context, RequestManager imageLoader,
                                String pageCode, HashMap<String, String> extraParams) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.pageCode = pageCode;
        // Replaces the last character of pageCode with "3", so "6_4_1" becomes "6_4_3". pageCode
        // must be non-null and non-empty, or substring throws.
        this.trackParam = pageCode.substring(0, pageCode.length() - 1) + "3";
        this.extraParams = extraParams;
        downloadButton = itemView.findViewById(R.id.tv_download);
        versionView = itemView.findViewById(R.id.tv_version);
        updateTimeView = itemView.findViewById(R.id.tv_update_time);
        ratingView = itemView.findViewById(R.id.tv_rate_num);
        titleView = itemView.findViewById(R.id.tv_title);
        sizeView = itemView.findViewById(R.id.tv_size);
        iconView = itemView.findViewById(R.id.iv_app_icon);
        rankView = itemView.findViewById(R.id.tv_rank);
        promoView = itemView.findViewById(R.id.tv_tips);
        hotView = itemView.findViewById(R.id.hot);
    }

    @Override
    public void onClick(View v) {

        // Only the row view itself navigates; bindData registers this listener on itemView, so
        // taps before the first bind do nothing.
        if (v == itemView) {
            //item
            AppDetailActivity.startDetailWithTransition(context, appDetails, (ViewGroup) itemView, iconView, trackParam);
            StatisticsManager.getInstance().logEvent("10001", pageCode);
        }

    }

    public void bindData(final AppDetails details, int position) {
        // Rebinding the same instance is skipped, which avoids reloading the icon and resetting
        // the download button. As a result, fields changed inside that same object are not
        // redrawn.
        if (details == null || this.appDetails == details) {
            return;
        }
        this.appDetails = details;

        promoView.setVisibility(View.GONE);

        // App Icon
        imageLoader.asDrawable().apply(
                RequestOptions.placeholderOf(R.drawable.ic_empty_bg)).load(appDetails.getIcon()).into(iconView);
        itemView.setOnClickListener(this);

        versionView.setText(appDetails.getVersionName());
        // When gz info is present its size is shown instead of the plain size.
        if (appDetails.getGzInfo() != null) {
            sizeView.setText(appDetails.getGzInfo().getSize());
        } else {
            sizeView.setText(appDetails.getSize());
        }
        versionView.setText(appDetails.getVersionName());
        titleView.setText(appDetails.getTitle());
        updateTimeView.setText(formatUpdateTime(details));
        // The score is halved and shown as a float string, so 9 displays as "4.5".
        ratingView.setText(String.valueOf(appDetails.getRateScore() / 2f));

        // Each row gets its own copy so that setting fParam and the 1-based index does not alter
        // the shared holder track info.
        if (getHolderTrackInfo() != null) {
            TrackInfo copy = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), details);
            copy.assignFrom(details);
            copy.setFParam(trackParam);
            copy.setIndex1(position + 1);
            downloadButton.setTrackInfo(copy);
        }

        downloadButton.bindApp(appDetails, trackParam, extraParams);
        // Ranks 1 to 3 show a badge drawable with empty text. Other ranks show text, so position 9
        // shows "10.". The drawable is cleared there because a recycled holder may still carry a
        // badge.
        int realPos = position + 1;
        if (realPos == 1) {
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ok, 0, 0, 0);
        } else if (realPos == 2) {
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_two, 0, 0, 0);
        } else if (realPos == 3) {
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_three, 0, 0, 0);
        } else {
            rankView.setText(realPos + ".");
            rankView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (details.is_hot()) {
            hotView.setVisibility(View.VISIBLE);
        } else {
            hotView.setVisibility(View.GONE);
        }
    }

    /**
     * Type 0 returns the raw update time string, and types 1 to 3 return the first three entries
     * of update_time_list. Any other type, or null details, gives "". The array is read from
     * resources on every call.
     */
    public final String formatUpdateTime(AppDetails details) {
        if (details == null) {
            return "";
        }
        int type = details.getUpdateTimeType();
        Resources resources = context.getResources();
        String[] days = resources.getStringArray(R.array.update_time_list);
        if (type == 0) {
            return details.getUpdateTime();
        } else if (type == 1) {
            return days[0];
        } else if (type == 2) {
            return days[1];
        } else if (type == 3) {
            return days[2];
        }

        return "";
    }
}
