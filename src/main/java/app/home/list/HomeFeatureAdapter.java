/*
 * Renders a home feature feed in which each HomeDataItem of a FeatureData becomes a card, with the
 * holder class picked from the item's numeric type. getItemKind turns that type into a view type,
 * onCreateViewHolder builds the matching holder with the current category and tracking info, and
 * onBindViewHolder hands each holder the part of the item it shows. Category is read when holders
 * are created, and batchId and featureTags are read when they are bound, so setCategory and
 * setBatchId belong before setFeatureData triggers the refresh. One extra slot past the items
 * renders as an empty placeholder.
 */
package app.home.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.home.card.AgilityBannerHolder;
import app.home.card.AppSpecialHolder;
import app.home.card.DiscoverBannerHolder;
import app.home.card.DiscoverSingleHolder;
import app.home.card.NewFeatureSpecialHolder;
import app.home.card.SpecialCardHolder;
import app.track.base.BaseTrackAdapter;
import app.util2.PrefsStore;

import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.FeatureData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFeatureAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    public RequestManager requestManager;
    public Context context;
    public String category;
    public FeatureData features;
    /**
     * Starts empty and is sent as "batchId" with every new-feature card bind.
     */
    public String batchId="";
    /**
     * Indexed by adapter position in step with features.items; a missing or empty entry falls back
     * to "defaultTag".
     */
    public ArrayList<String> featureTags = new ArrayList<>();
    public HomeFeatureAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo) {
        super(trackInfo);
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.context = context;
    }

    /**
     * A null featureData is ignored, so the current feed stays on screen. A null featureTags keeps
     * the tags already held.
     */
    public void setFeatureData(FeatureData featureData, ArrayList<String>tag,ArrayList<String> featureTags){
        if (featureData==null){
            return;
        }
        this.features=featureData;
        if (featureTags!=null){
            this.featureTags=featureTags;
        }
        notifyDataSetChanged();
    }
    public void setCategory(String category) {
        this.category=category;
    }

    /**
     * Code handed to the discover and agility holders when they are created: 2 for "app", 3 for
     * "game", and 0 for anything else, including a null category.
     */
    public final int getCategoryViewType() {
        if ("app".equals(category)) {
            return 2;
        } else if ("game".equals(category)) {
            return 3;
        }
        return 0;
    }

    public HomeDataItem getItem(int position){
        // Returns null for any position at or past the end; this is how the trailing extra slot
        // gets no item.
        if (features !=null && features.items!=null && position < features.items.size()) {
            HomeDataItem dataItem=features.items.get(position);
            return dataItem;
        }
        return null;
    }

    // 25-new feature special; 1-special; 2-discover_single; 3-discover(discover_banners); 4-agility; 5-special card
    public final int getItemKind(int position) {
        HomeDataItem dataItem = getItem(position);
        if (dataItem == null) {
            return -1;
        }
        // Server type 25 keeps its own number as view type, while the other known types are
        // renumbered 1–5 as listed above.
        if(dataItem.type ==25){
            return 25;
        }
        if (dataItem.type == 1) {
            return 1;
        } else if (dataItem.type == 2) {
            return 2;
        } else if (dataItem.type == 5 && dataItem.bannerGroup != null) {
            return 3;
        } else if (dataItem.type == 13) {
            return 4;
        }else if (dataItem.type == 11){
            return 5;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemKind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // category and getCategoryViewType() are captured here, so a later setCategory affects
        // only holders created afterwards.
        int layout;
        if(viewType==25){
            layout=R.layout.holder_special_appnew2;
            View view = inflater.inflate(layout,parent,false);
            NewFeatureSpecialHolder holder=new NewFeatureSpecialHolder(context,view,requestManager,category,getTrackInfo());
            return holder;
        }
        if (viewType == 1) {
            layout = R.layout.holder_special_apps;
            View view = inflater.inflate(layout, parent, false);
            AppSpecialHolder holder = new AppSpecialHolder(context, view, requestManager,category,getTrackInfo());
            return holder;
        } else if (viewType == 2) {
            layout = R.layout.holder_discover_single;
            View view = inflater.inflate(layout, parent, false);
            DiscoverSingleHolder holder = new DiscoverSingleHolder(context, view, requestManager,getCategoryViewType());
            return holder;
        } else if (viewType == 3) {
            layout = R.layout.holder_discover_banner_group;
            View view = inflater.inflate(layout, parent, false);
            DiscoverBannerHolder holder = new DiscoverBannerHolder(context, view, requestManager,getCategoryViewType());
            return holder;
        } else if (viewType == 4) {
            layout = R.layout.holder_agility_banners;
            View view = inflater.inflate(layout, parent, false);
            AgilityBannerHolder holder = new AgilityBannerHolder(context, view, requestManager, getCategoryViewType());
            return holder;
        }else if(viewType==5){
            layout=R.layout.holder_special_card;
            View view=inflater.inflate(layout,parent,false);
            SpecialCardHolder holder=new SpecialCardHolder(context,view,requestManager,getTrackInfo());
            return holder;
        }
        // Used for kind -1, which covers the trailing slot and any item type not mapped above.
        layout = R.layout.holder_module_placeholder;
        View view = inflater.inflate(layout, parent, false);
        PlaceholderHolder holder = new PlaceholderHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        if (features !=null && features.items!=null) {
            // One more than the item count. For example, 4 items give positions 0–4, and position
            // 4 maps to kind -1 and is never bound.
            return features.items.size() + 1;
        }
        return 0;
    }

    /**
     * Layout code for SpecialCardHolder, computed on each bind: 3 for "app", 4 for "game", 0
     * otherwise.
     */
    public final int getCategoryLayout(){
        if ("app".equals(category)) {
            return 3;
        } else if ("game".equals(category)) {
            return 4;
        }
        return 0;

    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeDataItem dataItem = getItem(position);
        // The trailing slot has no item, so there is nothing to bind.
        if (dataItem == null) {
            return;
        }
        if(holder instanceof  NewFeatureSpecialHolder) {
            String tCategory="";
            // Tags are matched by position. With tags [a, b], position 2 gets no tag and falls
            // back to "defaultTag", as does an empty tag.
            if(featureTags!=null&&featureTags.size()>0&&position<featureTags.size()) {
                 tCategory=featureTags.get(position);
            }
            if(TextUtils.isEmpty(tCategory)){
                tCategory="defaultTag";
            }
            NewFeatureSpecialHolder h = (NewFeatureSpecialHolder) holder;
            HashMap<String,String>params=new HashMap<>();
            params.put("featureTag",tCategory);
                params.put("batchId",batchId);
                // The bucket is stored as an int and passed as text, read fresh from preferences
                // on every bind.
                params.put("userBucket",""+PrefsStore.getIntOrMinusOne(NineAppsApplication.getAppContext(),"KEY_FEATURE_USER_BUCKET"));
            h.bindData(dataItem.content, position,params);
        }else if (holder instanceof AppSpecialHolder) {
            AppSpecialHolder h = (AppSpecialHolder) holder;
            h.bindData(dataItem.special, position);
        } else if (holder instanceof DiscoverSingleHolder) {
            DiscoverSingleHolder h = (DiscoverSingleHolder) holder;
            h.bind(dataItem.banner, position);
        } else if (holder instanceof DiscoverBannerHolder) {
            DiscoverBannerHolder h = (DiscoverBannerHolder) holder;
            h.bindGroup(dataItem.bannerGroup, position);
        } else if (holder instanceof AgilityBannerHolder) {
            AgilityBannerHolder h = (AgilityBannerHolder) holder;
            h.bindAgilities(dataItem.agility, position);
        }else if(holder instanceof  SpecialCardHolder){
            SpecialCardHolder h = (SpecialCardHolder) holder;
            // The layout code is recomputed from the current category at bind time, unlike the
            // codes given to holders at creation.
            h.bindData(getCategoryLayout(),dataItem.special, position);
        }
    }


    public static class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }
}
