/*
 * Builds and binds the rows of an app list whose items and shared helpers come from
 * BaseAppListAdapter, through that base's onCreateItemHolder and onBindItemHolder hooks. The
 * constructor passes everything to the base, and the holders reuse its inflater, context,
 * requestManager, fromParam and track info.
 */
package app.home.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.mobile.indiapp.track.TrackInfo;
import com.gamefun.apk2v.R;

public class MixedFeedAdapter extends BaseAppListAdapter {

    public MixedFeedAdapter(Context context, RequestManager requestManager, String statF, TrackInfo parentTrackInfo) {
        super(context, requestManager, statF, parentTrackInfo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets a ranked-app holder. Every other type gets a fallback holder,
        // which onBindItemHolder leaves unbound.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_mixed_feed, parent, false);
            return new RankedSingleAppHolder(context, view, requestManager, fromParam, fromParam, null, true, getTrackInfo());
        } else {
            return new FallbackViewHolder(inflater.inflate(R.layout.item_fallback, parent, false));
        }
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding relies on the holder class chosen at creation rather than checking the view type
        // again, and it hands getItem(position) and the same position to bindApp.
        if (holder instanceof RankedSingleAppHolder) {
            ((RankedSingleAppHolder) holder).bindApp(getItem(position), position);
        }
    }
}
