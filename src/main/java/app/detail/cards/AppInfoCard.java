/*
 * Fills a detail-page header card from the AppDetails carried in the wrap data: the icon, the
 * title, and one of three subtitle forms. The subtitle is either up to three colored smart tags, a
 * one-line description, or rating and size. bind rebinds the download button on every call but
 * fills the rest only on the first call, guarded by the bound flag. The chosen subtitle form is
 * reported in an exposure key. A click on the card reports a click and opens the app's detail
 * screen with a transition from the icon.
 */
package app.detail.cards;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.SpanBuilder;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.appdetail.bean.AppTag;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;
import java.util.List;

/**
 * Card with the app's icon, title, tags or rating and a download button.
 */
public class AppInfoCard extends BaseDetailHolder {

    /**
     * Color resources for tag text; pickRandomColorIndex draws an index into this array, so its
     * length sets the range of possible indexes.
     */
    public int[] tagColors = {R.color.blue_tag, R.color.comm_f8a51d, R.color.comm_d85400,
            R.color.comm_2ba428, R.color.comm_0razr596c5};
    public boolean bound;
    public HashMap<String, String> trackParams;

    /**
     * Math.random() is below 1, so the index stays in 0..length-1; with five colors a draw of 0.93
     * gives (int) 4.65 = 4.
     */
    public final int pickRandomColorIndex() {
        int index = (int) (Math.random() * tagColors.length);
        return index;
    }

    @Override
    public void bind(com.bumptech.glide.RequestManager requestManager, DetailWrapData wrapData, int position) {
        final AppDetails app = (AppDetails) wrapData.data;
        // Records which subtitle form was shown ("1" tags, "2" description, "3" rating and size)
        // and fills the {A} slot of the exposure key, so the third form reports "77_0_0_0_3".
        String f = "";
        DownloadButton downloadButton = itemView.findViewById(R.id.btn_download);
        // Runs before the bound check so the button picks up the current app on every bind, even
        // when the rest of the card is left as it is.
        downloadButton.bindApp(app, "77_0_0_0_5", trackParams);
        if (bound) {
            return;
        }
        ImageView iconView = itemView.findViewById(R.id.detail_icon);
        TextView titleView = itemView.findViewById(R.id.detail_title);
        TextView sizeView = itemView.findViewById(R.id.detail_version_size);
        TextView rateView = itemView.findViewById(R.id.detail_star_score);
        TextView tagView = itemView.findViewById(R.id.tag_tv);

        requestManager.asDrawable().apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.holder_gray_bg))
                .load(app.getIcon()).into(iconView);

        if (null != app.getSmartTags() && app.getSmartTags().size() > 0) {
            List<AppTag> list = app.getSmartTags();
            f = "1";
            final SpanBuilder sb = new SpanBuilder(context);
            int count = 0;
            // show at most three tags, each in a random color
            for (AppTag tag : list) {
                // count grows for null entries too, so a null tag still uses one of the three
                // slots: for [null, A, B, C] only A and B are shown.
                if (count >= 3) {
                    break;
                }
                if (null != tag) {
                    sb.setColorRes(tagColors[pickRandomColorIndex()]);
                    sb.append("#");
                    sb.append(tag.tag);
                    sb.append(" ");
                }
                count++;
            }
            tagView.setText(sb.build());
        } else if (!TextUtils.isEmpty(app.getaWordDetail())) {
            f = "2";
            tagView.setText(app.getaWordDetail());
        } else {
            f = "3";
            final String rateScore = String.valueOf(app.getRateScore());
            rateView.setText(rateScore);
            sizeView.setText(app.getSize());
            tagView.setVisibility(View.GONE);
            rateView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.triangle_one).setVisibility(View.VISIBLE);
        }
        StatisticsManager.getInstance().reportExposure("10010", "77_0_0_0_{A}".replace("{A}", f));
        titleView.setText(app.getTitle());

        if (isStyleTwo()) {
            downloadButton.setProgressBarDrawable(itemView.getResources().getDrawable(R.drawable.shape_white_progress_bar));
            downloadButton.setTextViewDrawable(itemView.getResources().getDrawable(R.drawable.shape_white_button));
            downloadButton.setTextColor(Color.WHITE);
            titleView.setTextColor(Color.WHITE);
            sizeView.setTextColor(Color.WHITE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tracking is built from the holder's own details, while the detail screen opens
                // for the app taken from the wrap data.
                TrackInfo trackInfo = TrackInfoFactory.createFromDetails(details);
                StatisticsManager.getInstance().reportClick("10001",
                        "77_0_0_0_4", trackInfo.getExtra());
                AppDetailActivity.startDetailWithTransitionAndMap(context, app,
                        (ViewGroup) v, itemView.findViewById(R.id.detail_icon), null, null);
            }
        });
        // Set last, so later binds skip the view setup, the click listener and the exposure report
        // above.
        bound = true;
    }

    @Override
    public void onRelease() {

    }

    public AppInfoCard(View view, AppDetails details, HashMap<String, String> trackParams) {
        super(view, details, null);
        this.trackParams = trackParams;
    }
}
