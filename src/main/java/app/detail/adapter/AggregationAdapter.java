/*
 * Shows a list of AppDetails as app rows in a RecyclerView, with SingleAppViewHolder doing the row
 * binding and the download button. Callers push a list through updateApps or setAppData, which
 * store it with a source tag and a tracking map and then redraw the whole list. Each new holder
 * receives those values and the adapter's track info, and each bind gives the holder its app and
 * position.
 */
package app.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import app.track.base.BaseTrackAdapter;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.holder.SingleAppViewHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.List;

public class AggregationAdapter extends BaseTrackAdapter implements SingleAppViewHolder.ClickCallback {
    public RequestManager requestManager;
    public LayoutInflater inflater;
    public List<AppDetails> apps;
    public Context context;
    public String fromParam;
    public HashMap<String, String> trackParams;

    public AggregationAdapter(Context context, RequestManager requestManager, TrackInfo parentTrack) {
        super(parentTrack);
        inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.context = context;
    }


    /**
     * Passes null tracking data, so any map set by an earlier setAppData call is dropped.
     */
    public void updateApps(List<AppDetails> apps, String fromParam) {
        setAppData(apps, fromParam, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.related_app_channel, parent, false);
        // fromParam and trackParams are read here, when the holder is built, not on each bind.
        SingleAppViewHolder viewHolder = new SingleAppViewHolder(context, view, requestManager, fromParam, trackParams, getTrackInfo());
        viewHolder.downloadButton.setFromTag("AggregationAdapter");
        viewHolder.setClickCallback(this);
        return viewHolder;
    }

    public AppDetails getItem(int pos) {
        // Returns null for a position at or past the end, or when no list has been set.
        if (apps != null && pos < apps.size()) {
            return apps.get(pos);
        }
        return null;
    }

    public void setAppData(List<AppDetails> apps, String fromParam, HashMap<String, String> trackData) {
        // A null list is ignored, which leaves the previous list, source tag and tracking map in
        // place.
        if (apps == null) {
            return;
        }
        this.apps = apps;

        this.fromParam = fromParam;
        this.trackParams = trackData;

        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SingleAppViewHolder) {
            AppDetails appDetails = getItem(position);
            ((SingleAppViewHolder) holder).bind(appDetails, position);
            // This runs on every bind, so a recycled row always carries its current position under
            // the app_details tag key.
            holder.itemView.setTag(R.id.app_details, position);
        }

    }

    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onClick(View v) {

    }
}
