/*
 * Feedback entry card. Taps on its feedback button come to this holder, which builds a feedback
 * URL from the app's title, version and package, opens it in the in-app web view and reports a
 * click event. bind only switches colors between style 2 and the default look.
 */
package app.detail.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.FeedbackManager;

import app.stat2.StatisticsManager;

import java.util.HashMap;

public class FeedbackHolder extends BaseDetailHolder {
    public FeedbackHolder(View itemView, AppDetails details) {
        super(itemView, details, null);
         // Only the button is clickable, not the whole card.
         itemView.findViewById(R.id.iv_feedback_btn).setOnClickListener(this);
    }


    @Override
    public void bind(RequestManager requestManager, DetailWrapData model, int position) {
        if (isStyleTwo()){
            // In style 2 the button text and arrow change too; the default branch sets only the
            // background and leaves the text color and arrow as they are.
            itemView.setBackgroundResource(R.color.C16);
            ((TextView)itemView.findViewById(R.id.iv_feedback_btn)).setTextColor(context.getResources().getColor(R.color.white));
            ((ImageView)itemView.findViewById(R.id.fd_arrow)).setImageResource(R.drawable.fx_detail_right_ge);
        }else {
            itemView.setBackgroundResource(R.color.global_white_bg_color);
        }
    }

    @Override
    public void onRelease() {}

    @Override
    public void onClick(View v) {
        // Values are read from details at click time; a null title or version goes into the map as
        // null.
        HashMap<String, String> params = new HashMap<>();
        params.put("title", details.getTitle());
        params.put("version", details.getVersionName());
        params.put("package_name", details.getPackageName());
        String url = FeedbackManager.getFeedbackUrl(params);
        CommonWebViewActivity.startUrlWithSource(context, url, "", "Feedback");
        StatisticsManager.getInstance().reportEvent("10001", "128_2_0_0_1");
    }
}
