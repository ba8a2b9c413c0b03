/*
 * Binds a list of game videos into thumbnail rows that show the title, duration and publish date,
 * and opens the tapped video in ContentCardVideoActivity. The adapter's AppDetails is attached to
 * every video card it launches, and each tap is reported to StatisticsManager with the video's id
 * in the event string.
 */
package app.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.stat2.StatisticsManager;
import app.util2.DateFormats;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.ContentCardVideoActivity;
import com.mobile.indiapp.appdetail.bean.BraroRia;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ContentCard;

import java.util.List;

/**
 * Game video list. One click listener serves every row and reads the clicked BraroRia from the
 * row's tag.
 */
public class BraroRiaAdapter extends RecyclerView.Adapter<BraroRiaAdapter.BraroRiaViewHolder> implements View.OnClickListener {

    public LayoutInflater inflater;
    public List<BraroRia> videos;
    public RequestManager requestManager;
    /**
     * The app the videos belong to; it is set on each ContentCard built in onClick.
     */
    public AppDetails app;

    public BraroRiaAdapter(Context context, RequestManager RequestManager, AppDetails app) {
        inflater = LayoutInflater.from(context);
        this.requestManager = RequestManager;
        this.app = app;
    }

    /**
     * A null list is accepted and shows zero rows; the whole list is redrawn.
     */
    public void setVideos(List<BraroRia> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        BraroRia video = (BraroRia) v.getTag();
        // A row view with no tag makes the tap do nothing.
        if (video != null) {
            ContentCard mContentCard = new ContentCard();
            mContentCard.setApp(app);
            mContentCard.setVideoUrl(video.resourceUrl);
            ContentCardVideoActivity.start(v.getContext(), video.resourceUrl, null, "", mContentCard, 1);

            // The event value is built by replacing id in the template, e.g. a giftVideoId of 42
            // gives 150_9_2_1_42.
            StatisticsManager.getInstance()
                    .report("10001",
                            "150_9_2_1_id".replace("id", String.valueOf(video.giftVideoId)));
        }
    }

    @Override
    public void onBindViewHolder(BraroRiaViewHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so get stays within the list.
        BraroRia braroRia = videos.get(position);
        // Glide shows the placeholder until the thumbnail loads, and loading into the same
        // ImageView replaces any earlier request left by a recycled row.
        requestManager
                .asBitmap()
                .load(braroRia.thumbImageUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.zhanwei))
                .into(holder.thumb);
        holder.titleText.setText(braroRia.name);
        holder.durationText.setText(braroRia.formatDuration());
        holder.dateText.setText(DateFormats.formatDate(braroRia.publishTime));
        // The tag is refreshed on every bind because holders are recycled; it is how the tap
        // handler knows which video the row shows now.
        holder.rootView.setTag(braroRia);
    }

    @Override
    public BraroRiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.game_video_item, parent, false);
        // One listener is attached per row view, at creation, not on each bind.
        view.setOnClickListener(this);
        return new BraroRiaViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    /**
     * Holds the row's views; the duration goes into the view with id item_version and the date
     * into item_newversion.
     */
    public class BraroRiaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView titleText;
        public TextView durationText;
        public TextView dateText;
        public View rootView;

        public BraroRiaViewHolder(View view) {
            super(view);
            rootView = view;
            thumb = view.findViewById(R.id.round_image);
            titleText = view.findViewById(R.id.item_title);
            durationText = view.findViewById(R.id.item_version);
            dateText = view.findViewById(R.id.item_newversion);
        }
    }

}
