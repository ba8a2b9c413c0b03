/*
 * Shows a list of AppDetails in a RecyclerView, with a header row above it and a "find more"
 * button row below it. getItemCount adds two slots, and getItemViewType maps position 0 to the
 * header (0), the last position to the button (2) and every position between to an app row (1).
 * onCreateViewHolder inflates one layout per type. Only app rows are bound: onBindViewHolder
 * shifts the position down by one to index the list and hands the item to AppItemHolder.bind,
 * which fills the row and records the tracking tag its click later reports. The button holder
 * opens the home URL and finishes the hosting screen.
 */
package app.home.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.List;

public class AppListFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public RequestManager requestManager;
    /**
     * Kept by reference, not copied, and read by position on every bind, so changes show only
     * after the caller notifies the adapter.
     */
    public List<AppDetails> apps;

    public AppListFooterAdapter(Context context, RequestManager requestManager, List<AppDetails>apps) {
        this.context = context;
        this.requestManager = requestManager;
        this.apps=apps;
    }

    @Override
    public int getItemCount() {
        // Two extra slots hold the header and the button. With 3 apps the count is 5: positions
        // 1–3 are apps and 4 is the button. An empty list still gives 2 (header and button), while
        // a null list shows nothing at all.
        return apps!=null ? apps.size()+2:0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last slot is tested first. A non-null list always gives at least two slots, so
        // position 0 is never also the last one.
        if (position==getItemCount() -1){
            return 2;
        }
        if (position==0){
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1==viewType){
            int layout=R.layout.holder_deposit_app_list;
            View view = LayoutInflater.from(context).inflate(layout,parent,false);
            return new AppItemHolder(context,requestManager,view);
        }
        if (2==viewType){
            int layout=R.layout.holder_deposit_app_list_find_more;
            View view = LayoutInflater.from(context).inflate(layout,parent,false);
            return new FindMoreHolder(context,view);
        }
        if (viewType==0){
            int layout=R.layout.holder_deposit_app_list_header;
            View view = LayoutInflater.from(context).inflate(layout,parent,false);
            return new HeaderHolder(view);
        }
        // Reached only for a view type that getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (getItemViewType(position)==1){
           // Position 1 is the first app because position 0 is the header.
           AppDetails app=apps.get(position-1);
           AppItemHolder h = (AppItemHolder) holder;
           // Passes the unshifted adapter position, which becomes the rank in the tracking tag.
           h.bind(app,position);
       }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FindMoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Context context;
        public FindMoreHolder(Context context,View itemView) {
            super(itemView);
            this.context=context;
            Button findMoreBtn = itemView.findViewById(R.id.find_more);
            findMoreBtn.setText(R.string.find_more_apps);
            findMoreBtn.setTextColor(context.getResources().getColor(R.color.color_blue));
            findMoreBtn.setBackgroundResource(R.drawable.selector_border_btn);
            findMoreBtn.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Logs the click, routes to the home URL, then closes the current screen. The closing
            // cast requires the adapter's context to be an Activity; any other Context throws
            // ClassCastException after the route has already been opened.
            StatisticsManager.getInstance().sendClickEvent("10001","199_2_1_0_0");
            String uri=LinkIntents.buildHomeUrl();
            UrlRouter.openUrl(context,uri);
            ((Activity) context).finish();
        }
    }

    public static class AppItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView titleView;
        public TextView sizeView;
        public TextView extraInfoView;
        public DownloadButton downloadButton;
        public RequestManager requestManager;
        public Context context;
        public AppDetails app;
        /**
         * Set in bind and shared by the download button and the row click event.
         */
        public String positionTag;


        public AppItemHolder(Context context, RequestManager requestManager, View itemView) {
            super(itemView);
            this.requestManager=requestManager;
            this.context=context;
            this.downloadButton = itemView.findViewById(R.id.install_app_btn);
            this.titleView = itemView.findViewById(R.id.app_title );
            this.iconView = itemView.findViewById(R.id.app_icon);
            this.sizeView= itemView.findViewById(R.id.app_size);
            this.extraInfoView=itemView.findViewById(R.id.app_extra_info);
            // Registered once at creation; later binds only swap the app the click reports.
            itemView.setOnClickListener(this);
        }

        public void bind(AppDetails appDetails,int position){
            if (appDetails==null){
                // A null app leaves whatever a recycled holder showed before.
                return;
            }
            this.app=appDetails;
            // Built from the adapter position, so the first app (position 1) gets "199_2_0_0_1".
            positionTag= "199_2_0_0_{rank}".replace("{rank}",String.valueOf(position));
            downloadButton.bindApp(app,positionTag,null);
            titleView.setText(app.getTitle());
            sizeView.setText(app.getSize());

            String aWordDetail=app.getaWordDetail();
            // The view is hidden when the text is empty, so a recycled row does not keep the
            // previous app's text.
            if (!TextUtils.isEmpty(aWordDetail)){
                extraInfoView.setVisibility(View.VISIBLE);
                extraInfoView.setText(aWordDetail);
            }else{
                extraInfoView.setVisibility(View.GONE);
            }
            // Corner radius is 6dp converted to pixels for the current display. The placeholder
            // drawable shows until the icon loads.
            requestManager.asDrawable().load(app.getIcon()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(context,6.0F))).placeholder(R.drawable.shape_placeholder_dark)).into(iconView);
        }

        @Override
        public void onClick(View v) {
            // app stays null until the first non-null bind, so clicks before that are ignored.
            if (itemView==null || app==null){
                return;
            }
            StatisticsManager.getInstance().sendClickEventWithExtra("10001",positionTag,
                    TrackInfoFactory.createFromDetails(app).getExtra());
            AppDetailActivity.startDetailWithTransition(context,app,(ViewGroup) itemView,iconView,positionTag);
        }
    }
}
