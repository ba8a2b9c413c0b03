/*
 * Shows a recommended-apps list with one configurable header slot above the apps. Position 0 takes
 * its view type from headerType (placeholder, count title or action row), and every later position
 * maps to the app at position - 1, drawn by RankedAppHolder. setApps, setHeaderType and
 * resetHeaderType each refresh the whole list. sourceTag and subPageTag are read only when holders
 * are created, so they must be set before the first layout. Apps carrying ad plugin info register
 * their bound row with their ad helper.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.card.RankedAppHolder;
import app.track.base.BaseTrackAdapter;

import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.SubNewActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;
import java.util.Random;

public class RecommendAppAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    public RequestManager requestManager;
    public Context context;
    public List<AppDetails> apps;
    public String sourceTag;

    /**
     * View type for position 0, using the codes listed above getViewKind; 0 gives a blank
     * placeholder.
     */
    public int headerType=0;

    public String subPageTag;
    public RecommendAppAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo) {
        super(trackInfo);
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.context = context;
    }

    public void setApps(List<AppDetails> appDetails){
        if (appDetails==null){
            return;
        }
        // A null list is ignored; otherwise the caller's list is kept by reference.
        this.apps=appDetails;
        notifyDataSetChanged();
    }

    public void setSubPageTag(String subPageTag) {
        this.subPageTag = subPageTag;
    }

    public void resetHeaderType() {
        this.headerType=0;
        notifyDataSetChanged();
    }
    public void setHeaderType(int type){
        this.headerType=type;
        notifyDataSetChanged();
    }

    public AppDetails getApp(int position){
        if (apps!=null && position<apps.size()){
            return apps.get(position);
        }
        return null;
    }

    //0: placeholder  1:app 2: recommend title  3: action
    public final int getViewKind(int position){
        if (position==0){
            return headerType;
        }
        // Apps start at position 1. A null entry in the list also falls back to the placeholder.
        AppDetails details=getApp(position-1);
        if (details!=null){
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewKind(position);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==1){
            int layout=R.layout.holder_ranked_app;
            View view = inflater.inflate(layout,parent,false);
            // sourceTag is captured at creation, so it must be set before holders are built.
            RankedAppHolder holder=new RankedAppHolder(context,view,requestManager,sourceTag,null,getTrackInfo());
            return holder;
        }else if(viewType==2){
            int layout=R.layout.holder_recommended_count;
            View view = inflater.inflate(layout,parent,false);
            RecommendCountHolder holder = new RecommendCountHolder(context,view);
            return holder;
        }else if(viewType==3){
            int layout=R.layout.holder_recommended_action;
            View view = inflater.inflate(layout,parent,false);
            // subPageTag is captured here, and the holder's click later opens that sub page.
            ActionHolder holder = new ActionHolder(context,view,subPageTag);
            return holder;
        }

        int layout = R.layout.holder_module_placeholder;
        View view = inflater.inflate(layout, parent, false);
        PlaceholderHolder holder = new PlaceholderHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        if (apps!=null){
            // One header slot plus one per app; a null list shows nothing, header included.
            return apps.size()+1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // RankedAppHolder is created only for view type 1, which getViewKind returns only when
      // getApp found a non-null app, so appDetails is not null here.
      if (holder instanceof  RankedAppHolder){
          RankedAppHolder h = (RankedAppHolder) holder;
          AppDetails appDetails = getApp(position-1);
          // The list index is zero-based, one below the adapter position.
          h.bindData(appDetails,position-1);
          if(appDetails.getAdPluginInfo()!=null){
              // Only apps with ad plugin info register the bound row view with their ad statistics
              // helper.
              appDetails.getAdStaticsHelper().registerView(h.itemView,appDetails.getAdPluginInfo());
          }
      }else if(holder instanceof RecommendCountHolder){
          RecommendCountHolder h = (RecommendCountHolder) holder;
          h.bind();
      }else if(holder instanceof ActionHolder){
          ActionHolder h = (ActionHolder)holder;
          h.bind();
      }
    }

    public static class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class RecommendCountHolder extends RecyclerView.ViewHolder {
        public Context context;
        public TextView countLabel;
        public RecommendCountHolder(Context context,View itemView) {
            super(itemView);
            this.context=context;
            countLabel = itemView.findViewById(R.id.count);
        }

        public void bind(){
            bindData();

        }

        /**
         * Builds "Recommended N new apps for You." with N pink and bold. Both spans cover exactly
         * the digits; for example, 42 spans indices 0 to 2.
         */
        private void bindData(){
            // A new number is drawn on every bind, so the shown value can change when the row is
            // rebound.
            String count=String.valueOf(pickRandomCount());
            SpannableString ss=new SpannableString(count);
            int pink = context.getResources().getColor(R.color.color_pink);
            ForegroundColorSpan colorSpan=new ForegroundColorSpan(pink);
            ss.setSpan(colorSpan,0,count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan styleSpan=new StyleSpan(Typeface.BOLD);
            ss.setSpan(styleSpan,0,count.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder ssb=new SpannableStringBuilder();
            ssb.append("Recommended ").append(ss).append(" new apps for You.");

            countLabel.setText(ssb);

        }

        public final int pickRandomCount(){
            int min=30;
            int total=70;
            Random r=new Random();
            // nextInt(70) gives 0–69, so the result ranges from 30 to 99.
            return r.nextInt(total)+min;
        }

    }

    public static class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public TextView countLabel;
        public String subPageTag;
        public ActionHolder(Context context,View itemView,String subPageTag) {
            super(itemView);
            countLabel = itemView.findViewById(R.id.action_label);
            this.context=context;
            this.subPageTag=subPageTag;
        }

        public void bind(){
            countLabel.setText("This is egg!!!");
            // The listener is attached on bind rather than at creation.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the sub page captured at creation, passing the fixed argument 1.
            SubNewActivity.start(context,subPageTag,1);
        }
    }
}
