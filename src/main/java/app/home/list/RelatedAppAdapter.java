/*
 * Drives a RecyclerView of related apps, each row showing the icon, title, score, size and a
 * download button, and opening the app's detail screen on click. The adapter starts with an empty
 * list. `setItems` either announces appended rows or redraws the whole list. `statF` and
 * `trackInfo` are fixed at construction and attached to each row's download button and click.
 */
package app.home.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.track.TrackInfoFactory;

import com.bumptech.glide.RequestManager;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RelatedAppAdapter
        extends RecyclerView.Adapter<RelatedAppAdapter.AppItemViewHolder> {
    public final RequestManager requestManager;

    public final String statF;

    public final TrackInfo trackInfo;

    /**
     * Starts as an empty list, so `setItems` can always read the old size.
     */
    public List<? extends AppDetails> items;

    public final class AppItemViewHolder
            extends RecyclerView.ViewHolder {
        public AppItemViewHolder(View containerView) {
            super(containerView);
        }

        public void bind(final AppDetails app, int aposition) {
            // Loads the icon with the shared Glide manager; the score shown is half of
            // `getRateScore` with one decimal place, so 8.6 is shown as 4.3.
            requestManager.load(app.getIcon()).into((ImageView) itemView.findViewById(R.id.iv_app_icon));
            ((TextView) itemView.findViewById(R.id.tv_title)).setText(app.getTitle());
            ((TextView) itemView.findViewById(R.id.tv_score)).setText(String.format("%.1f", app.getRateScore() / 2));
            ((TextView) itemView.findViewById(R.id.tv_size)).setText(app.getSize());
            // Without adapter-level track info, the download button gets null track info.
            TrackInfo trackInfo = RelatedAppAdapter.this.trackInfo;
            if (RelatedAppAdapter.this.trackInfo != null) {
                // Each row gets track info built from the adapter's track info and this app, with
                // `statF` as its F parameter.
                TrackInfo t = TrackInfoFactory.createAppTrackInfo(RelatedAppAdapter.this.trackInfo, app);
                t.setFParam(statF);
                trackInfo = t;
            }
            ((DownloadButton) itemView.findViewById(R.id.download)).bindApp(app, statF, null);
            ((DownloadButton) itemView.findViewById(R.id.download)).setTrackInfo(trackInfo);
            ((DownloadButton) itemView.findViewById(R.id.download)).setImageView((ImageView) itemView.findViewById(R.id.iv_app_icon));
            // A row click opens the app detail screen with `statF` as the source.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDetailActivity.startDetailBySource(itemView.getContext(), app, statF);
                }
            });
        }
    }

    public RelatedAppAdapter(String type, RequestManager requestManager, String statF, TrackInfo trackInfo) {
        this.requestManager = requestManager;
        this.statF = statF;
        this.trackInfo = trackInfo;
        items = CollectionsKt.emptyList();
    }

    public void setItems(List<? extends AppDetails> dataList) {
        int oldCount = items.size();
        items = dataList;

        // When the new list is longer, only the extra rows are announced; for example, going from
        // 10 to 15 items inserts 5 rows at position 10. This assumes the old items are unchanged
        // at the front. A list of the same size or shorter redraws everything.
        if (oldCount < dataList.size()) {
            notifyItemRangeInserted(oldCount, dataList.size() - oldCount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_app, parent, false);
        return new AppItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }
}
