/*
 * Shows a game's videos and a "more" link on the detail page. On the first bind the list layout is
 * picked from the size of the video list: vertical for a single video, horizontal with spacing
 * otherwise. Every bind then installs a new VideoAdapter. The adapter picks a full-width
 * single-video layout or the list item layout by item count, loads thumbnails, titles and
 * durations, and on a tap plays the video through ContentCardVideoActivity. The more link opens
 * the common detail activity in game-videos mode.
 */
package app.detail.cards;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.stat2.StatisticsManager;
import app.ui.widget.DividerItemDecoration;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.ContentCardVideoActivity;
import com.mobile.indiapp.appdetail.AppDetailCommonActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.appdetail.bean.BraroRia;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ContentCard;

import java.util.ArrayList;
import java.util.List;

public class VideoSection extends BaseDetailHolder {

    /**
     * Guards the layout setup so the layout manager is chosen once and the divider decoration is
     * not added again on later binds.
     */
    public boolean loaded = false;
    public RecyclerView recyclerView;

    public VideoSection(View view, AppDetails appDetails) {
        super(view, appDetails, null);
        recyclerView = view.findViewById(R.id.list_video);
        view.findViewById(R.id.more).setOnClickListener(this);
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData data, int position) {
        if (!loaded) {
            // The row data must be a non-null List of BraroRia; an empty list takes the horizontal
            // branch.
            if (((List<BraroRia>) data.data).size() == 1) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The gap between items comes from the padding_10 dimension.
                int spacing = context.getResources().getDimensionPixelSize(R.dimen.padding_10);
                DividerItemDecoration itemDecoration = new DividerItemDecoration(2,
                        new DividerItemDecoration.ThresholdSpacing(spacing, -1));
                recyclerView.addItemDecoration(itemDecoration);
            }

            loaded = true;
        }

        // The adapter is replaced on every bind but the layout is not, so a later list of a
        // different size keeps the orientation chosen on the first bind.
        recyclerView.setAdapter(new VideoAdapter(requestManager, (List<BraroRia>) data.data));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_app", details);
        bundle.putInt("key_type", AppDetailCommonActivity.TYPE_GAME_VIDEOS);
        AppDetailCommonActivity.start(context, bundle);
        StatisticsManager.getInstance().track("10001", "150_9_2_1_0");
    }

    @Override
    public void onRelease() {

    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> implements View.OnClickListener {

        public List<BraroRia> videos = new ArrayList<>();
        public RequestManager requestManager;

        public VideoAdapter(RequestManager requestManager, List<BraroRia> videos) {
            this.videos = videos;
            this.requestManager = requestManager;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            // Chosen from the whole list's size, not per row. With one video, the single layout is
            // used at full width and wrapped height.
            if (getItemCount() > 1) {
                view = View.inflate(viewGroup.getContext(), R.layout.item_video_info, null);
            } else {
                view = View.inflate(viewGroup.getContext(), R.layout.layout_one_video_info, null);
                // Explicit params are needed because the view was inflated without a parent, so
                // the single card spans the list's width.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
            }
            view.setOnClickListener(this);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {

            BraroRia item = videos.get(position);
            requestManager.asDrawable().load(item.thumbImageUrl).apply(RequestOptions.placeholderOf(R.drawable.img_default)).into(holder.thumbImage);
            holder.titleText.setText(item.name);
            holder.durationText.setText(item.formatDuration());

            // The root view is the one the adapter listens to, so onClick gets its item from this
            // tag.
            holder.rootView.setTag(item);
        }

        @Override
        public int getItemCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public void onClick(View v) {
            BraroRia item = (BraroRia) v.getTag();
            // The card carries the app and the video URL into the player activity alongside the
            // URL argument.
            ContentCard card = new ContentCard();
            card.setApp(details);
            card.setVideoUrl(item.resourceUrl);
            ContentCardVideoActivity.start(context, item.resourceUrl, null, "", card, 1);
            // Concatenating with "" turns any id type into a string; giftVideoId 7 gives
            // 150_9_1_1_7.
            StatisticsManager.getInstance().track("10001", "150_9_1_1_id".replace("id", "" + item.giftVideoId));
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage;
        public TextView titleText;
        public TextView durationText;
        public View rootView;

        public VideoViewHolder(View view) {
            super(view);
            rootView = view;
            thumbImage = view.findViewById(R.id.video_thumb);
            titleText = view.findViewById(R.id.game_name);
            durationText = view.findViewById(R.id.duration);
        }
    }
}
