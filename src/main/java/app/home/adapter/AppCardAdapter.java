/*
 * Feeds a RecyclerView with app cards. The adapter keeps one list and creates an AppDataHolder
 * from item_app_data_card with the shared context, inflater and Glide RequestManager. Each row
 * gets its item, statF, the base TrackInfo and its position through bindData, and setData swaps
 * the list and redraws every row.
 */
package app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import app.track.base.BaseTrackAdapter;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.holder.AppDataHolder;
import com.mobile.indiapp.track.TrackInfo;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import com.gamefun.apk2v.R;

public final class AppCardAdapter extends BaseTrackAdapter<AppDataHolder> {
    public Context context;
    public List<? extends AppDetails> dataList = new ArrayList();
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public String statF;

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public final void setData(List<? extends AppDetails> list) {
        this.dataList = list;
        // The list is replaced by reference, so every row is redrawn rather than only the changed
        // items.
        notifyDataSetChanged();
    }

    @Override
    public AppDataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppDataHolder(this.context, this.inflater.inflate(R.layout.item_app_data_card, viewGroup, false), this.requestManager);
    }

    @Override
    public void onBindViewHolder(AppDataHolder appDataCardHolder, int position) {
        // getOrNull yields null instead of throwing when position is outside dataList.
        appDataCardHolder.bindData(CollectionsKt.getOrNull(this.dataList, position), this.statF, getTrackInfo(), position);
    }

    public AppCardAdapter(Context context, RequestManager requestManager, String statF, TrackInfo trackInfo) {
        super(trackInfo);
        LayoutInflater from = LayoutInflater.from(context);
        this.inflater = from;
        this.context = context;
        this.statF = statF;
        this.requestManager = requestManager;
    }
}
