/*
 * Feeds game posts into a RecyclerView. Each bind adds the post to a set of pending exposures.
 * reportExposure sends that set as one "group_show" event and clears it, so a post bound many
 * times between flushes is reported once. A row click opens the post detail screen and logs
 * "group_click". The play icon passes the post, row view and position to the VideoAutoPlayListener
 * given at construction.
 */
package app.braroria.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.gamepost.VideoAutoPlayListener;
import app.sp.hook.EventTracker;
import app.sp.hook.ResourceHelper;
import app.stat2.StatisticsManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.prinerel.activity.video.BraroRiaDetailActivity;
import com.prinerel.model.video.Author;
import com.prinerel.model.video.GamePostItem;
import com.mobile.indiapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GamePostAdapter extends RecyclerView.Adapter<GamePostAdapter.PostViewHolder> {

  private final VideoAutoPlayListener player;

  /**
   * setItems replaces this reference with a new mutable copy; addItems appends to whatever list is
   * current.
   */
  List<GamePostItem> items = new ArrayList<>();

  /**
   * A HashSet, so duplicates are folded by GamePostItem's equals and hashCode.
   */
  private final HashSet<GamePostItem> pendingExposure;

  public GamePostAdapter(@NonNull VideoAutoPlayListener itemPlayer) {
    this.player = itemPlayer;
    this.pendingExposure = new HashSet<>();
  }

  @Override
  @NonNull
  public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    View view = LayoutInflater.from(context).inflate(R.layout.vh_item_post, parent, false);
    return new PostViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
    holder.bind(items.get(position), position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public final void setItems(@NonNull List<GamePostItem> dataList) {
    // toMutableList makes a new list, so a later addItems never writes into the caller's list.
    items = CollectionsKt.toMutableList(dataList);
    notifyDataSetChanged();
  }

  public final void addItems(@NonNull List<GamePostItem> dataList) {
    items.addAll(dataList);
    notifyDataSetChanged();
  }

  public final GamePostItem getItem(int position) {
    // Returns null for any position outside the list instead of throwing.
    return (position >= 0 && position < items.size()) ? items.get(position) : null;
  }

  public final void reportExposure() {
    // Nothing is sent when no post has been bound since the last flush.
    if (pendingExposure == null || pendingExposure.isEmpty()) {
      return;
    }
    StringBuilder builder = new StringBuilder();
    for (GamePostItem item : pendingExposure) {
      if (builder.length() > 0) {
        builder.append("#");
      }
      // Each entry is itemId^uid^resourceId, taking the resource id from the first attachment. A
      // missing author or attachment prints "null", e.g. "p1^u9^r3#p2^null^null". Entries follow
      // HashSet order, not list order.
      builder.append(
          item.getItemId() + '^' + (item.getAuthor() != null ? item.getAuthor().getUid() : null) + '^'
              + ((CollectionsKt.getOrNull(item.getAttachments(), 0) != null) ? CollectionsKt.getOrNull(
                  item.getAttachments(), 0).getResourceId() : null));
    }

    // Cleared before sending, so the next flush only holds posts bound after this point.
    pendingExposure.clear();

    EventTracker.trackPostEvent("group_show", null, null/*post*/, "post_info",
        builder.toString());
  }

  public final class PostViewHolder extends RecyclerView.ViewHolder {
    public PostViewHolder(View itemView) {
      super(itemView);
    }

    public final void bind(@NonNull final GamePostItem post, int position) {
      final View itemView = this.itemView;
      // Runs on every bind, including rebinds of the same post, and the set removes the repeats.
      pendingExposure.add(post);

      RequestManager requestManager = Glide.with(itemView);
      // A null author gives a null URL, and Glide then shows the fallback drawable.
      requestManager.load(post.getAuthor() != null ? post.getAuthor().getAvatar() : null)
          .placeholder(R.drawable.user)
          .fallback(R.drawable.user)
          .circleCrop()
          .into((ImageView) itemView.findViewById(R.id.iv_avatar));

      final TextView tvName = itemView.findViewById(R.id.tv_name);
      tvName.setText(post.getAuthor() != null ? post.getAuthor().getNickName() : null);
      final TextView tvPostTime = itemView.findViewById(R.id.tv_post_time);
      tvPostTime.setText(post.getPublish());

      TextView tvTag = itemView.findViewById(R.id.tv_tag);
      tvTag.setText("#" + post.getTags());
      final TextView tvPost = itemView.findViewById(R.id.tv_post);
      tvPost.setText(post.getTitle());

      TextView tvRate = itemView.findViewById(R.id.tv_rate);
      tvRate.setText(post.getScore());

      // TextUtils.equals is null-safe. Non-official rows clear the badge, so a recycled row does
      // not keep an earlier one.
      if (TextUtils.equals(Author.TYPE_OFFICIAL, post.getAuthor() != null ? post.getAuthor().getGcType() : null)) {
        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_official_author, 0);
      } else {
        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }

      // An empty comment count is shown as "0", e.g. "0 | <views text>". getComment must not
      // return null here.
      StringBuilder builder = new StringBuilder(
          (post.getComment().length() == 0 ? "0" : post.getComment()));
      builder.append(" | ");
      builder.append(ResourceHelper.getFormattedString(com.gamefun.apk2v.R.string.video_views, post.getViews()));
      TextView tvComment = itemView.findViewById(R.id.tv_comment);
      tvComment.setText(builder.toString());

      // The cover comes from the first attachment only.
      if (post.getAttachments() != null && !post.getAttachments().isEmpty()) {
        requestManager.load(post.getAttachments().get(0).getCover())
            .centerCrop()
            .into((ImageView) itemView.findViewById(R.id.iv_video_cover));
      }

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          BraroRiaDetailActivity.Companion.start(itemView.getContext(), post);
          StatisticsManager.getInstance()
              .trackEvent("group_click", "post_id", post.getItemId(), "post_uid",
                  post.getAuthor() != null ? post.getAuthor().getUid() : null);
        }
      });

      itemView.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition is read at click time rather than at bind time, so it follows later
          // list changes. It is RecyclerView.NO_POSITION (-1) if the row is no longer in the
          // adapter.
          GamePostAdapter.this.player.playItem(post, itemView, getAdapterPosition(), "click");
        }
      });
    }
  }
}
