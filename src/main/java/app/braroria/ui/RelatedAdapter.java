/*
 * Shows posts related to the current post, with a fold row at the end. items holds every loaded
 * post. expanded and collapsedLimit decide how many rows are counted, and the last row is the fold
 * row whenever there are more than collapsedLimit items. Clicking the fold row calls
 * toggleExpanded, which refreshes the whole list. Ids of bound posts gather in shownIds until
 * reportShown sends them as one "group_detail_related_show" event and clears them.
 */
package app.braroria.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sp.hook.EventTracker;
import app.track.base.BaseTrackAdapter;

import com.prinerel.model.video.GamePostItem;
import com.mobile.indiapp.R;
import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RelatedAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {

  /**
   * View types: itemType for a post tile, moreType for the fold row.
   */
  private final int itemType = 1;
  private final int moreType = 2;
  private final int collapsedLimit = 6;

  private GamePostItem currentPost;

  /**
   * While true, the list shows at most collapsedLimit items plus the fold row. While false, every
   * item is shown, plus the fold row when the items exceed collapsedLimit.
   */
  private boolean expanded = true;
  private final List<GamePostItem> items = new ArrayList<>();

  private HashSet<String> shownIds;

  public RelatedAdapter(@NonNull TrackInfo trackInfo) {
    super(trackInfo);
    this.shownIds = new HashSet<>();
  }

  public final void setPost(GamePostItem currentPost) {
    this.currentPost = currentPost;
  }

  public final void addItems(@NonNull List<GamePostItem> data) {
    items.addAll(data);
    // If the total is still at or under the limit after adding, expanded becomes false, and there
    // is then no fold row. A first page of 4 gives 4 rows. A first page of 10 leaves expanded true
    // and gives 7 rows.
    if (items.size() <= collapsedLimit) {
      expanded = false;
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    // The last position is the fold row exactly when getItemCount added one for it, that is when
    // items exceed collapsedLimit.
    return (position == (getItemCount() - 1) && items.size() > collapsedLimit) ? moreType
        : itemType;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == itemType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.vh_item_recommend, parent, false);
      return new VideoItemViewHolder(view);
    }
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_related, parent, false);
    return new FoldViewHolder(view);
  }

  @Override
  public int getItemCount() {
    if (expanded) {
      // With 10 items, true gives 6 + 1 = 7 rows and false gives 10 + 1 = 11. With 5 items both
      // give 5.
      return (items.size() > collapsedLimit) ? collapsedLimit + 1 : items.size();
    } else {
      return (items.size() > collapsedLimit) ? items.size() + 1 : items.size();
    }
  }

  public final void toggleExpanded() {
    expanded = !expanded;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // getOrNull is needed because, when not expanded, the fold row's position equals items.size().
    // In that case item is null, but that holder does not use it.
    final GamePostItem item = CollectionsKt.getOrNull(items, position);
    if (holder instanceof VideoItemViewHolder) {
      ((VideoItemViewHolder) holder).bind(item, currentPost);
      if (item != null) {
        // Ids go into a set, so scrolling back over a post does not add it twice.
        shownIds.add(item.getItemId());
      }
    } else if (holder instanceof FoldViewHolder) {
      ((FoldViewHolder) holder).updateState(expanded);
      // The listener is set again on each bind and always toggles the adapter's current state.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleExpanded();
        }
      });
    }
  }

  /**
   * Sends the event even with nothing recorded, using an empty string.
   */
  public final void reportShown() {
    StringBuilder builder = new StringBuilder("");
    for (String id : shownIds) {
      if (builder.length() > 0) {
        builder.append("#");
      }
      builder.append(id);
    }
    shownIds.clear();

    EventTracker.trackPostEvent("group_detail_related_show", null, currentPost,
        "related_post_ids", builder.toString());
  }
}
