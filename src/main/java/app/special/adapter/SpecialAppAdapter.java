/*
 * Lists the apps of a special page, using the shared single-app row holder. setData swaps in a new
 * app list along with a page name and an extras map. onCreateViewHolder passes the current page
 * name and extras to each holder it creates, with the adapter's track info, and marks the holder's
 * download button with a source tag. onBindViewHolder hands each app and its position to the
 * holder.
 */
package app.special.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import app.track.base.BaseTrackAdapter;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.holder.SingleAppViewHolder;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.List;
import com.gamefun.apk2v.R;

/**
 * 专题页面列表适配器
 *
 */
public final class SpecialAppAdapter extends BaseTrackAdapter<SingleAppViewHolder> {
    public final Context context;
    public final RequestManager requestManager;
    public List<? extends AppDetails> apps;
    public HashMap<String, String> extras;
    public String pageName;

    public SpecialAppAdapter(@NonNull Context mContext, @NonNull RequestManager mRequestManager,
                             @NonNull TrackInfo mTrackInfo, List<? extends AppDetails> apps) {
        super(mTrackInfo);
        context = mContext;
        requestManager = mRequestManager;
        this.apps = apps;
    }

    /**
     * A null list is ignored, keeping the old list, page name and extras. The page name and extras
     * reach holders only when they are created, in onCreateViewHolder.
     */
    public final void setData(List<? extends AppDetails> apps, String pageName,
                              HashMap<String, String> extras) {
        if (apps == null) {
            return;
        }
        this.apps = apps;
        this.pageName = pageName;
        this.extras = extras;
        notifyDataSetChanged();
    }

    @Override
    public SingleAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_special_app, parent, false);
        SingleAppViewHolder holder = new SingleAppViewHolder(context, v, requestManager, pageName, extras,
                getTrackInfo());
        // Marks downloads started from these rows with this adapter's source tag.
        holder.downloadButton.setFromTag("SpecialDetailPageAdapter");
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list, possible through the constructor, gives zero rows.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SingleAppViewHolder holder, int position) {
        // getItemCount keeps the position inside the list, so get does not go out of range.
        holder.bind(apps.get(position), position);
    }
}
