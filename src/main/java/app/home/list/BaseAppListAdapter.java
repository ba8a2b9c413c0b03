/*
 * Base for app-list RecyclerView adapters that keep the app list and shared fields, and hand
 * holder creation and binding to subclasses. Both RecyclerView callbacks forward to the abstract
 * `onCreateItemHolder` and `onBindItemHolder`. The view type is 1 for a position that has an app
 * and 0 otherwise, so subclasses can give a fallback holder to empty positions.
 */
package app.home.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.track.base.BaseTrackAdapter;

import com.bumptech.glide.RequestManager;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

public abstract class BaseAppListAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {
	public LayoutInflater inflater;
	public RequestManager requestManager;
	public List<AppDetails> apps;
	public String fromParam;
	public Context context;

	public BaseAppListAdapter(Context context, RequestManager requestManager, String fromParam, TrackInfo trackInfo) {
		super(trackInfo);
		this.inflater = LayoutInflater.from(context);
		this.requestManager = requestManager;
		this.fromParam = fromParam;
		this.context = context;
	}

	/**
	 * Replaces `fromParam`; subclasses read it when they create a holder, so holders built earlier
	 * keep the old value.
	 */
	public void setStatF(String fromParam) {
		this.fromParam = fromParam;
	}

	/**
	 * A null list is ignored; a non-null list replaces the reference and redraws every row.
	 */
	public void setApps(List<AppDetails> apps) {
		if (apps == null) {
			return;
		}
		this.apps = apps;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return resolveViewType(position);
	}

	public AppDetails getItem(int position){
		// Returns null when no list is set or the position is at or past the end, instead of
		// throwing.
		if (apps != null && position < apps.size()){
			return apps.get(position);
		}
		return null;
	}

	public int resolveViewType(int position) {
		// Any position with an app is type 1. Because `getItemCount` equals the list size, type 0
		// only shows up when a subclass counts more rows than there are apps.
		if (getItem(position) != null) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateItemHolder(parent, viewType);
	}

	public abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindItemHolder(holder, position);
	}

	public abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int position);

	@Override
	public int getItemCount() {
		return apps != null ? apps.size() : 0;
	}

	public static class FallbackViewHolder extends RecyclerView.ViewHolder {
		public FallbackViewHolder(View itemView) {
			super(itemView);
		}
	}
}
