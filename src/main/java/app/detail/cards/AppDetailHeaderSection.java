/*
 * Fills the app detail header card with the title, a rate line for the extra file, and a download
 * button bound to the holder's app. Each bind rebinds the button, but the texts, styling,
 * listeners and exposure event are set up only on the first bind, guarded by the bound flag. In
 * the second style the texts and the button are recolored white, with round drawables.
 */
package app.detail.cards;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

import app.stat2.StatisticsManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.DataDownloadButton;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;
import java.util.Random;

public class AppDetailHeaderSection extends BaseDetailHolder {

    /**
     * Set at the end of the first bind. Once true, later binds only refresh the download button's
     * app, so the listeners are not added again and the exposure event is not resent.
     */
    public boolean bound;

    public AppDetailHeaderSection(View view, AppDetails appDetails, HashMap<String, String> extraParams) {
        super(view, appDetails, null);
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData data, int position) {
        // Runs before the bound check so that a rebind still points the button at the current
        // details.
        DataDownloadButton downloadButton = itemView.findViewById(R.id.btm_download);
        downloadButton.setApp(details);

        if (bound) {
            return;
        }

        TextView title = itemView.findViewById(R.id.title);
        title.setText(details.getTitle());

        TextView rateText = itemView.findViewById(R.id.rate);

        if (isStyleTwo()) {

            TextView officeView = itemView.findViewById(R.id.offical_tag);
            applyDrawables(details.getStyleType(), officeView);
            title.setTextColor(Color.WHITE);

            TextView category = itemView.findViewById(R.id.category);
            category.setTextColor(Color.WHITE);

            rateText.setTextColor(Color.WHITE);

            downloadButton.setProgressBarDrawable(itemView.getResources().getDrawable(R.drawable.bg_progress_bar_round_white));
            downloadButton.setTextViewDrawable(itemView.getResources().getDrawable(R.drawable.bg_shadown_round));
            downloadButton.setTextColor(Color.WHITE);
        }

        // the shown download rate is a random value from 78 to 88
        Random rand = new Random();
        // nextInt(88) gives 0 to 87, which is eight full runs of eleven, so after % 11 each offset
        // from 0 to 10 is equally likely. A draw of 50 gives 50 % 11 = 6, a rate of 84.
        int randomNum = rand.nextInt(88) % 11 + 78;
        String content = context.getString(R.string.obb_download_rate, details.getExtraFileSize(), randomNum);
        rateText.setText(content);

        downloadButton.addStateListener(new DownloadButton.OnButtonStateListener() {
            @Override
            public void onButtonStateChanged(View view, int stateId, AppDetails appDetails) {
                if (stateId == 0) {
                    StatisticsManager.getInstance().track("10010", "168_2_0_0_1", details.getPackageName());
                    StatisticsManager.getInstance().track("10001", "168_3_1_1_1");
                } else if (3 == stateId) {
                    StatisticsManager.getInstance().track("10001", "168_3_2_5_{POS}".replace("{POS}", "1"));
                }
            }
        });
        final View indicatorView = itemView.findViewById(R.id.document_indicatior);
        downloadButton.setOnDownloadBtnStateChange(new DownloadButton.OnDownloadBtnStateChangeListener() {
            @Override
            public void onStateChanged(int stateId, AppDetails app) {
                // The layout may lack this view, so the listener checks it first. The view is
                // shown only when the state id is 3 and hidden for every other state.
                if (null != indicatorView) {
                    indicatorView.setVisibility(3 == stateId ? View.VISIBLE : View.GONE);
                }
            }
        });
        StatisticsManager.getInstance().track("10010", "168_2_4_0_0");
        bound = true;
    }

    @Override
    public void onRelease() {

    }
}
