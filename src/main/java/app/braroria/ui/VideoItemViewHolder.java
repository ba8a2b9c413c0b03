/*
 * Fills one related-post tile. It shows the cover and duration of the first attachment, the title,
 * the author name and the formatted view count. Clicking the tile opens the detail screen for that
 * post and logs a related-click event.
 */
package app.braroria.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.DateFormats;
import app.home.card.BaseTrackHolder;
import app.sp.hook.EventTracker;
import app.sp.hook.ResourceHelper;

import com.bumptech.glide.Glide;

import com.prinerel.activity.video.BraroRiaDetailActivity;
import com.prinerel.model.video.GamePostItem;
import com.prinerel.model.video.PostItemAttach;
import com.mobile.indiapp.R;

import kotlin.collections.CollectionsKt;

public final class VideoItemViewHolder extends BaseTrackHolder {
    public VideoItemViewHolder(View itemView) {
        super(itemView);
    }

    public final void bind(final GamePostItem item, GamePostItem belong) {
        // A null item, e.g. from getOrNull past the end, leaves the views as they were.
        if (item == null) {
            return;
        }

        // Only the first attachment is used. Without one, the cover and duration views are not
        // touched.
        PostItemAttach postItemAttach = CollectionsKt.getOrNull(item.getAttachments(), 0);
        if (postItemAttach != null) {
            Glide.with(itemView).load(postItemAttach.getCover()).into((ImageView)itemView.findViewById(R.id.imgIv));
            TextView durationTv = itemView.findViewById(R.id.durationTv);
            durationTv.setText(DateFormats.formatDuration(postItemAttach.getDuration()));
        }

        TextView albumNameTv = itemView.findViewById(R.id.videoNameTv);
        albumNameTv.setText(item.getTitle());
        ((TextView)itemView.findViewById(R.id.authorTv)).setText(item.getAuthor() != null ? item.getAuthor().getNickName() : null);

        TextView countTv = itemView.findViewById(R.id.countTv);
        // The video_views string is a format pattern filled with the view count by String.format.
        String format = ResourceHelper.getStringById(com.gamefun.apk2v.R.string.video_views);
        String formatText = String.format(format, item.getViews());
        countTv.setText(formatText);

        itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Starts the detail screen for the tapped item, captured at bind time.
                BraroRiaDetailActivity.Companion.start(itemView.getContext(), item);
                EventTracker.trackPostEvent("group_detail_related_click", null, item);
            }
        });
    }
}
