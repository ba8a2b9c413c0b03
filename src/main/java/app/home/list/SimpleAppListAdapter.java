/*
 * Concrete app list built on `BaseAppListAdapter`. Positions that have an app get an
 * `AppItemHolder` bound to that app; any other position gets the load-more fallback holder, which
 * is never bound.
 */
package app.home.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.home.card.AppItemHolder;

import com.bumptech.glide.RequestManager;
import com.mobile.indiapp.R;
import com.mobile.indiapp.track.TrackInfo;

public class SimpleAppListAdapter extends BaseAppListAdapter {

	public SimpleAppListAdapter(Context context, RequestManager requestManager, String statF, TrackInfo trackInfo) {
		super(context, requestManager, statF, trackInfo);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		// View type 1 means the position has an app; the holder receives the current `fromParam`
		// at creation.
		if (viewType == 1) {
			View view = inflater.inflate(R.layout.item_top_app, parent, false);
			return new AppItemHolder(context, view, requestManager, fromParam, null, getTrackInfo());
		} else {
			return new FallbackViewHolder(inflater.inflate(R.layout.layout_load_more, parent, false));
		}
	}

	@Override
	public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
		// Only app rows are bound; the fallback holder keeps its inflated layout.
		if (holder instanceof AppItemHolder) {
			((AppItemHolder) holder).bindData(getItem(position), position);
		}
	}
}
