/*
 * Drives a RecyclerView list of apps in which row 0 is a recommend card and every later row is a
 * single app. The first entries of `apps` feed the card, so list rows read the list at an offset
 * of two through `getItemAt`, and `getItemCount` subtracts those two entries. `setApps`,
 * `setPageTag` and `setFromParam` must run before holders are created, because
 * `onCreateViewHolder` passes `pageTag` and `fromParam` into each new holder.
 */
package app.home.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.home.card.AppRecommendHolder;
import app.track.base.BaseTrackAdapter;

import com.bumptech.glide.RequestManager;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.holder.SingleAppViewHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

public class AppDetailAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public List<AppDetails> apps;
    public String pageTag;
    public String fromParam;
    public Context context;

    public AppDetailAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo) {
        super(trackInfo);
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.context = context;
    }

    /**
     * A null list is ignored, so the previous list stays shown; otherwise the reference is kept as
     * given and the whole list is redrawn.
     */
    public void setApps(List<AppDetails> apps) {
        if (apps == null) {
            return;
        }
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setFromParam(String param) {
        fromParam = param;
    }

    /**
     * The first two apps are shown in the recommend card, so list rows are offset by two.
     */
    public AppDetails getItemAt(int p) {
        if (apps != null) {
            // Row p reads entry p + 2; for example, row 1 reads apps[3].
            int position = p + 2;
            // Clamping keeps the index inside the list: with 4 apps, row 3 would ask for index 5
            // and reads index 3 instead.
            position = Math.min(position, apps.size() - 1);
            return apps.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the recommend card (type 0); all other positions are single-app rows
        // (type 1).
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_app_recommend, parent, false);
            return new AppRecommendHolder(context, view, requestManager, fromParam, pageTag, getTrackInfo());
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_single_app, parent, false);
            return new SingleAppViewHolder(context, view, requestManager, pageTag, null, getTrackInfo());
        } else {
            // Types other than 0 and 1 fall back to a plain holder with the load-more layout.
            view = inflater.inflate(R.layout.layout_load_more, parent, false);
            return new FallbackViewHolder(view);
        }
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    @Override
    public int getItemCount() {
        if (apps != null) {
            // With 5 apps there are 3 rows: the card at row 0 and single apps at rows 1 and 2,
            // which read apps[3] and apps[4]; with 2 or fewer apps the count is 0.
            return Math.max(apps.size() - 2, 0);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppRecommendHolder) {
            // The card gets the first min(3, size) apps as a subList view; with 2 apps it gets
            // both.
            int count = Math.min(3, apps.size());
            List<AppDetails> hots = apps.subList(0, count);
            AppRecommendHolder cardHolder = (AppRecommendHolder) holder;
            cardHolder.bindApps(hots);
        } else if (holder instanceof SingleAppViewHolder) {
            AppDetails details = getItemAt(position);
            ((SingleAppViewHolder) holder).bind(details, position);
            // Only apps that carry ad plugin info register the row's view with their ad statistics
            // helper.
            if (details.getAdPluginInfo() != null) {
                details.getAdStaticsHelper().registerView(((SingleAppViewHolder) holder).itemView, details.getAdPluginInfo());
            }
        }
    }

    public static class FallbackViewHolder extends RecyclerView.ViewHolder {
        public FallbackViewHolder(View itemView) {
            super(itemView);
        }
    }
}
