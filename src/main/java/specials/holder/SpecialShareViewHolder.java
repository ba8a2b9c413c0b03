/*
 * Shows a share row and turns each button click into a share stat report for the bound special.
 * The constructor sets the title and routes all four buttons to onClick. bind stores the
 * SpecialDetail that onClick passes on, so it must be called before any click.
 */
package specials.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.specials.detail.SpecialDetailStats;
import app.stat2.StatisticsManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.specials.bean.SpecialDetail;

public class SpecialShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public Context context;
    public SpecialDetail detail;

    public SpecialShareViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        TextView titleText = itemView.findViewById(R.id.item_title);
        titleText.setText(R.string.share_to_friends);
        itemView.findViewById(R.id.whatsapp).setOnClickListener(this);
        itemView.findViewById(R.id.facebook).setOnClickListener(this);
        itemView.findViewById(R.id.twitter).setOnClickListener(this);
        itemView.findViewById(R.id.more).setOnClickListener(this);
    }

    public void bind(SpecialDetail detail){
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // The template is filled for each click, and each button then adds its own share-type
        // number; for example, WhatsApp gives "012_2_0_594_1".
        String format = "012_{sharetype}_0_{from}_{fromtype}";
        format = format.replace("{from}", "594");
        format = format.replace("{fromtype}", "1");
        switch (v.getId()){
            case R.id.whatsapp:
                // Each of the three app buttons passes a display name and a package name to
                // reportSpecialClick.
                SpecialDetailStats.reportSpecialClick(context, detail, "WhatsApp", "com.whatsapp", format.replace("{sharetype}", String.valueOf(2)));
                break;
            case R.id.facebook:
                SpecialDetailStats.reportSpecialClick(context, detail, "Facebook", "com.facebook.katana", format.replace("{sharetype}", String.valueOf(1)));
                break;
            case R.id.twitter:
                SpecialDetailStats.reportSpecialClick(context, detail, "Twitter", "com.twitter.android", format.replace("{sharetype}", String.valueOf(4)));
                break;
            case R.id.more:
                // The more button reports through reportSpecialDetail instead and also sends a
                // separate event with the special's id.
                SpecialDetailStats.reportSpecialDetail(context, detail, format.replace("{sharetype}", String.valueOf(8)));
                StatisticsManager.getInstance().sendEvent("10010", "201_0_{specialId}_3_0".replace("{specialId}", String.valueOf(detail.id)));
                break;
        }
    }
}
