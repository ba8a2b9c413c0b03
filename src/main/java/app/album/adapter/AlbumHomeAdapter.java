/*
 * Shows the album home screen as a list of mixed objects: album cards, label headers and a pop-up
 * entry tip. getItemViewType maps the object's class to 1, 2 or 3. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts each item back to the class its holder expects. The
 * mode is passed to album cards through setPosition only when a card holder is created, so it must
 * be set before the first layout.
 */
package app.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import app.album.AlbumLabel;
import app.album.holder.AlbumHeaderViewHolder;
import app.album.holder.AlbumHomeViewHolder;
import app.album.holder.AlbumPopEntryViewHolder;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.bean.AlbumHomeData;

import java.util.List;

public class AlbumHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    public RequestManager requestManager;
    /**
     * Holds raw objects whose class alone decides the row type, so each entry must be an
     * AlbumInfo, an AlbumLabel or something meant for the tip row.
     */
    public List<Object> items;
    public FragmentActivity activity;
    public int mode = 0;

    public AlbumHomeAdapter(FragmentActivity activity, RequestManager requestManager) {
        this.activity = activity;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object data = items.get(position);
        // AlbumInfo gives 1 and AlbumLabel gives 2; any other object, including null, gives 3.
        if (data instanceof AlbumHomeData.AlbumInfo) {
            return 1;
        } else if (data instanceof AlbumLabel) {
            return 2;
        } else {
            return 3;
        }
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case 1:
            // The default label shares case 1, so an unexpected type still gets an album card
            // instead of a null holder.
            default:
                view = inflater.inflate(R.layout.layout_album_home_item, parent, false);
                viewHolder = new AlbumHomeViewHolder(view, activity, requestManager);
                ((AlbumHomeViewHolder) viewHolder).setPosition(mode);
                break;
            case 2:
                view = inflater.inflate(R.layout.layout_album_home_header_item, parent, false);
                viewHolder = new AlbumHeaderViewHolder(view, activity, requestManager);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_album_tip_item, parent, false);
                // Tip rows are created here but never bound in onBindViewHolder, so their content
                // comes only from the inflated layout and the holder's constructor.
                viewHolder = new AlbumPopEntryViewHolder(view, activity, requestManager);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's class. It must agree with getItemViewType, or the cast on the
        // item fails.
        if (holder instanceof AlbumHeaderViewHolder) {
                ((AlbumHeaderViewHolder) holder).bind((AlbumLabel) items.get(position));
        } else if (holder instanceof AlbumHomeViewHolder) {
            ((AlbumHomeViewHolder) holder).bind((AlbumHomeData.AlbumInfo) items.get(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list is reordered or replaced.
        return position;
    }
}
