/*
 * Renders a feature feed in which each HomeDataItem's numeric type selects a card holder.
 * getItemKind maps the type to a view type, and onCreateViewHolder builds the holder with the
 * current category and tracking info. onBindViewHolder gives each holder the matching part of the
 * item; the two special-app holders also receive a params map carrying batchId and the stored user
 * bucket. Category is captured when holders are created and batchId when they are bound, so both
 * belong before setFeatureData triggers the refresh. A trailing extra slot past the items renders
 * as an empty placeholder.
 */
package app.home.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.home.card.AgilityBannerHolder;
import app.home.card.AppSpecialHolder2;
import app.home.card.DiscoverBannerHolder;
import app.home.card.DiscoverSingleHolder;
import app.home.card.NewFeatureSpecialHolder;
import app.home.card.SpecialCardHolder;
import app.storage.prefs.PrefUtils;
import app.track.base.BaseTrackAdapter;

import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.FeatureData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;

public class SimpleFeatureAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    public RequestManager requestManager;
    public Context context;
    public String category;
    public FeatureData features;
    /**
     * Starts empty and is sent as "batchId" with every special-app card bind.
     */
    public String batchId="";
    public SimpleFeatureAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo) {
        super(trackInfo);
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.context = context;
    }

    /**
     * A null argument is ignored, so the current feed stays shown.
     */
    public void setFeatureData(FeatureData featureData){
        if (featureData==null){
            return;
        }
        this.features=featureData;

        notifyDataSetChanged();
    }
    public void setCategory(String category) {
        this.category=category;
    }

    /**
     * Code handed to the discover and agility holders at creation: 2 for "app", 3 for "game", and
     * 0 for anything else, including null.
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
        // Returns null at or past the end, which is how the trailing slot gets no item.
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
    public int getItemCount() {
        if (features !=null && features.items!=null) {
            // One more than the item count. For example, 3 items give positions 0–3, and position
            // 3 is a placeholder that is never bound.
            return features.items.size() + 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // category and getCategoryViewType() are captured per holder here, so a later setCategory
        // affects only new holders.
        int layout;
        if(viewType==25){
            layout=R.layout.holder_special_appnew2;
            View view = inflater.inflate(layout,parent,false);
            NewFeatureSpecialHolder holder=new NewFeatureSpecialHolder(context,view,requestManager,category,getTrackInfo());
            return holder;
        }
        if (viewType == 1) {
            // Type 1 inflates the same layout as type 25 but is driven by AppSpecialHolder2.
            layout = R.layout.holder_special_appnew2;
            View view = inflater.inflate(layout, parent, false);
            AppSpecialHolder2 holder = new AppSpecialHolder2(context, view, requestManager,category,getTrackInfo());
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
        // Kind -1, including the trailing slot, gets a plain placeholder.
        layout = R.layout.holder_module_placeholder;
        View view = inflater.inflate(layout, parent, false);
        PlaceholderHolder holder = new PlaceholderHolder(view);
        return holder;
    }

    /**
     * Layout code for SpecialCardHolder, recomputed on each bind: 3 for "app", 4 for "game", 0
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
        if (dataItem == null) {
            // The trailing slot has no item, so nothing is bound.
            return;
        }
        if(holder instanceof  NewFeatureSpecialHolder){
            NewFeatureSpecialHolder h = (NewFeatureSpecialHolder) holder;
            HashMap<String,String>params=new HashMap<>();
            // featureTag comes from the content's own tag name, or "defaultTag" when that name is
            // empty. When content is null, the key is left out of the map entirely.
            if(dataItem.content!=null) {
                params.put("featureTag",TextUtils.isEmpty(dataItem.content.getTagName())?"defaultTag":dataItem.content.getTagName());
            }
                params.put("batchId",batchId);
                // The user bucket is read from preferences on every bind and passed as text.
                params.put("userBucket",""+ PrefUtils.getIntOrMinusOne(NineAppsApplication.getAppContext(), "KEY_FEATURE_USER_BUCKET"));
            h.bindData(dataItem.content, position,params);

        }
        else if (holder instanceof AppSpecialHolder2) {
            AppSpecialHolder2 h = (AppSpecialHolder2) holder;
            // Special-app cards receive batchId and userBucket but no featureTag.
            HashMap<String,String>params=new HashMap<>();
            params.put("batchId",batchId);
            params.put("userBucket",""+PrefUtils.getIntOrMinusOne(NineAppsApplication.getAppContext(), "KEY_FEATURE_USER_BUCKET"));
            h.bindData(dataItem.special, position,params);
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
            // The layout code is taken from the category at bind time, not from when the holder
            // was created.
            h.bindData(getCategoryLayout(),dataItem.special, position);
        }
    }

    public static class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }
}
