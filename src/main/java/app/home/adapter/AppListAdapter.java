/*
 * Shows a paged list of apps followed by one footer row whose loading indicator follows hasMore.
 * getItemCount, getItemViewType and setHasMore agree that the footer sits at index
 * dataList.size(). onCreateViewHolder picks the layout from the view type. onBindViewHolder binds
 * AppItemHolder rows with the app, statF, the adapter's TrackInfo and position, or binds
 * FooterHolder rows with hasMore. setData and setHasMore are the calls that change what is shown.
 */
package app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import app.track.base.BaseTrackAdapter;
import app.home.holder.AppItemHolder;

import com.prinerel.home.adapter.FooterHolder;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import com.gamefun.apk2v.R;

public final class AppListAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {
    /**
     * Never assigned, so the footer type is the int default 0; it must stay different from
     * TYPE_ITEM for the two layouts to be told apart.
     */
    public int TYPE_FOOTER;
    public final int TYPE_ITEM;
    public Context context;
    public DownloadButton.OnButtonStateListener downloadListener;
    public LayoutInflater inflater;
    public String statF;
    public List<? extends AppDetails> dataList;
    public boolean hasMore;
    public RequestManager requestManager;

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even the footer; otherwise the footer adds one
        // row, so 5 apps give 6 rows.
        if (dataList.isEmpty()) {
            return 0;
        }
        return this.dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int footerType = this.TYPE_FOOTER;
        // With 5 apps, positions 0 to 4 are items and position 5 is the footer.
        return !this.dataList.isEmpty() ? position < this.dataList.size() ? TYPE_ITEM : footerType : footerType;
    }

    public final void setData(List<? extends AppDetails> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public final void setDownloadListener(DownloadButton.OnButtonStateListener onButtonStateListener) {
        this.downloadListener = onButtonStateListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == this.TYPE_FOOTER) {
            View footerView = this.inflater.inflate(R.layout.item_app_list_2, viewGroup, false);
            return new FooterHolder(footerView);
        }
        View itemView = this.inflater.inflate(R.layout.item_app_list, viewGroup, false);
        return new AppItemHolder(this.context, itemView, this.requestManager);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AppItemHolder) {
            DownloadButton.OnButtonStateListener onButtonStateListener = this.downloadListener;
            if (onButtonStateListener != null) {
                ((AppItemHolder) viewHolder).setDownloadListener(onButtonStateListener);
            }
            AppItemHolder appItemHolder = (AppItemHolder) viewHolder;
            Object item = CollectionsKt.getOrNull(this.dataList, position);
            appItemHolder.bind((AppDetails) item, this.statF, getTrackInfo(), position);
        } else if (viewHolder instanceof FooterHolder) {
            ((FooterHolder) viewHolder).setLoadingVisible(this.hasMore);
        }
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Only the footer row, at index dataList.size(), is rebound, so its loading indicator
        // picks up the new flag.
        notifyItemChanged(this.dataList.size());
    }

    public AppListAdapter(Context context, RequestManager requestManager, String statF, TrackInfo trackInfo) {
        super(trackInfo);
        this.TYPE_ITEM = 1;
        this.dataList = new ArrayList();
        // Starts true, so the footer shows loading until setHasMore(false) is called.
        this.hasMore = true;
        LayoutInflater from = LayoutInflater.from(context);
        this.inflater = from;
        this.context = context;
        this.statF = statF;
        this.requestManager = requestManager;
    }
}
