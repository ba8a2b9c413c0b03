/*
 * Lists recommended apps, each with a rounded remote icon, a white title and a DownloadButton
 * bound to the app. One report template is filled with 1 for the download button and with 2 for
 * opening the detail screen, so both paths share one prefix. setApps stores the list without
 * refreshing, so the caller must notify the adapter after setting it.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendHolder> {

    public List<AppDetails> apps;

    public int cornerRadius;
    public Context context;

    /**
     * {D} is replaced per action: 1 gives 160_5_3_0_1 for the download button, and 2 gives
     * 160_5_3_0_2 for opening details.
     */
    public String reportTemplate = "160_5_3_0_{D}";
    public RecommendAdapter(Context context) {
        this.context = context;
        cornerRadius = DisplayUtil.dp2px(context, 4.0F);
    }
    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters on the item layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_app, null);
        return new RecommendHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * A null entry leaves the recycled row unchanged. The icon and title are written only when
     * present.
     */
    public final void bindHolder(final RecommendHolder holder, int position) {
        final AppDetails app = apps.get(position);
        if(null == app){
            return;
        }
        if (!TextUtils.isEmpty(app.getIcon()) && holder.iconView != null) {
            Glide.with(context).asDrawable().load(app.getIcon())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_app_default).centerCrop().transform(new RoundedCorners(cornerRadius)))
                    .into(holder.iconView);
        }
        if(!TextUtils.isEmpty(app.getTitle())) {
            holder.titleView.setText(app.getTitle());
        }

        // A new, empty extras map is passed to the download button on every bind.
        HashMap<String, String> map = new HashMap();
        holder.downloadButton.bindApp(app, reportTemplate.replace("{D}", "1"), map);

        ((View)holder.iconView.getParent()).setOnClickListener(new View.OnClickListener() {
            // Tapping the icon's parent container reports a fixed event, then opens the detail
            // screen. The container is passed as a ViewGroup and the icon as the shared view for
            // the transition.
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().reportEvent("10001", "160_5_2_0_1");
                AppDetailActivity.startDetailWithTransition(context , app , (ViewGroup) view , holder.iconView , reportTemplate.replace("{D}", "2"));
            }
        });
    }

    @Override
    public int getItemCount() {
        if (apps != null)
            return apps.size();
        else
            return 0;
    }

    /**
     * Stores the list by reference, with no notifyDataSetChanged call.
     */
    public void setApps(List<AppDetails> list) {
        this.apps = list;
    }

    /**
     * Inner, non-static holder. The constructor sets a transparent container, a white title and
     * the download button's source tag, and turns off the button's dialog data request.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView iconView;
        public TextView titleView;
        public DownloadButton downloadButton;

        public RecommendHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.recommend_app_container);
            container.setBackgroundColor(Color.TRANSPARENT);
            iconView = itemView.findViewById(R.id.recommend_app_icon);
            titleView = itemView.findViewById(R.id.recommend_app_title);
            titleView.setTextColor(Color.WHITE);
            downloadButton = itemView.findViewById(R.id.btn_download);
            downloadButton.setFromTag("ScreenFolderRecommend");
            downloadButton.setNeedRequestDialogData(false);
        }
    }
}
