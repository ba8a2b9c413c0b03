/*
 * Wraps SingleAppViewHolder for a ranked list row, adding a rank badge and a page-level click
 * event. The constructor derives rankTag from pageTag and gives it to the inner holder. bindApp
 * binds the app, installs this object as the row's click listener and, when showRank is set, draws
 * the badge for the zero-based rank plus one.
 */
package app.home.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.home.card.BaseTrackHolder;

import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.holder.SingleAppViewHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;

import app.stat2.StatisticsManager;

public class RankedSingleAppHolder extends BaseTrackHolder implements View.OnClickListener {

    public SingleAppViewHolder appHolder;
    public TextView rankView;
    public String pageTag;
    public String rankTag;
    public boolean showRank;

    public RankedSingleAppHolder(Context context, View itemView, RequestManager requestManager, String maskTag, String pageTag, HashMap<String, String> params, boolean showRank, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.showRank = showRank;
        this.pageTag = pageTag;
        // Replaces the last character of pageTag with "3"; for example, "x_y_1" becomes "x_y_3".
        // An empty pageTag throws StringIndexOutOfBoundsException.
        this.rankTag = pageTag.substring(0, pageTag.length() - 1) + "3";
        this.appHolder=new SingleAppViewHolder(context,itemView,requestManager,rankTag,params,trackInfo);
        findViews(itemView);
    }

    public final void findViews(View itemView) {
        rankView=itemView.findViewById(R.id.item_rank_view);
    }

    /**
     * Ranks 1–3 show an icon with no text, and every other rank shows "n." with icons cleared.
     * Each branch resets both the text and the drawable, so recycled rows do not keep an old
     * badge.
     */
    public final void setRankIcon(int rank) {
        if (rank==1){
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ok,0,0,0);
        }else if(rank==2){
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ret_recommend_prize_2, 0,0,0);
        }else if(rank==3){
            rankView.setText("");
            rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ret_recommend_prize_3, 0,0,0);
        }else{
            rankView.setText(rank+".");
            rankView.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends the page-level tag first, then lets the inner holder handle the click itself.
        StatisticsManager.getInstance().sendClickEvent("10001",pageTag);
        appHolder.onClick(v);
    }

    public void bindApp(AppDetails app,int rank){
        appHolder.bind(app,rank);
        // Set after the inner bind, so this listener is the one left on the row.
        itemView.setOnClickListener(this);
        // When showRank is false, the badge's visibility is left unchanged.
        if (showRank) {
            rankView.setVisibility(View.VISIBLE);
            // rank is zero-based: rank 0 shows the first prize icon, and rank 4 shows "5.".
            setRankIcon(rank + 1);
        }
    }
}
