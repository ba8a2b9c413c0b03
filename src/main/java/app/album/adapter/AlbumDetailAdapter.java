/*
 * Shows an album's detail page as a list with four row kinds: a title, apps, comments and a
 * comment-entry row. getItemViewType picks a number from 1 to 4 for each row from the item's class
 * or its data. onCreateViewHolder turns that number into a layout and holder, and onBindViewHolder
 * passes item.data to the holder through Bindable. The mode field is read only when holders are
 * created, so setMode must come before the list first lays out its rows.
 */
package app.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import app.album.holder.AlbumAppViewHolder;
import app.album.holder.AlbumCommentEntryViewHolder;
import app.album.holder.AlbumCommentViewHolder;
import app.album.holder.AlbumTitleViewHolder;
import app.album.holder.Bindable;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.bean.AlbumComments;
import com.mobile.indiapp.biz.album.bean.AlbumDetail;
import com.mobile.indiapp.biz.album.bean.AlbumDetailItem;
import com.mobile.indiapp.biz.album.bean.AlbumDetailPublish;

import java.util.List;

public class AlbumDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    public RequestManager requestManager;
    /**
     * Null until setItems is called; getItemCount reports 0 meanwhile, so the other methods are
     * not called with an index.
     */
    public List<AlbumDetailItem> items;
    public FragmentActivity activity;
    /**
     * Given only to app and comment-entry holders at creation; holders that already exist keep the
     * value they were built with.
     */
    public int mode;

    public AlbumDetailAdapter(FragmentActivity activity, RequestManager requestManager) {
        this.activity = activity;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<AlbumDetailItem> items) {
        this.items = items;
        // Rebinds every row, since the adapter cannot tell which entries of the new list changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        // Cases match the numbers from getItemViewType; an unknown number leaves the holder null,
        // and onBindViewHolder returns early for a null holder.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.layout_album_title_item, parent, false);
                viewHolder = new AlbumTitleViewHolder(view, activity, requestManager);
                break;
            case 2:
                view = inflater.inflate(R.layout.layout_album_app_item, parent, false);
                viewHolder = new AlbumAppViewHolder(view, activity, requestManager, mode);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_album_comment_item, parent, false);
                viewHolder = new AlbumCommentViewHolder(view, activity, requestManager);
                break;
            case 4:
                view = inflater.inflate(R.layout.layout_album_comment_entry_item, parent, false);
                viewHolder = new AlbumCommentEntryViewHolder(view, activity, requestManager, mode);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // The cast needs each holder type above to implement Bindable, or binding throws
        // ClassCastException.
        AlbumDetailItem item = items.get(position);
        ((Bindable) holder).bind(item.data);
    }

    @Override
    public int getItemViewType(int position) {
        AlbumDetailItem item = items.get(position);
        // The publish check runs before the data checks, so a publish item is always type 4
        // whatever its data holds. Otherwise App data gives 2, AlbumComment data gives 3, and any
        // other data falls through to the title row, 1.
        if (item instanceof AlbumDetailPublish) {
            return 4;
        }

        Object data = item.data;
        if (data instanceof AlbumDetail.App) {
            return 2;
        }

        if (data instanceof AlbumComments.AlbumComment) {
            return 3;
        }

        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows before it are added or
        // removed.
        return position;
    }
}
