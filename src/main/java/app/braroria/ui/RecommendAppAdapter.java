/*
 * Lists the apps recommended for one post, sharing the adapter's TrackInfo with each row. Each
 * bind hands that track info to the holder, binds the row, and records the app's package name.
 * reportShown joins the recorded names with '#', sends them as one "group_detail_recommend_show"
 * event for the post, and clears them.
 */
package app.braroria.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.sp.hook.EventTracker;
import app.track.TrackHelper;
import app.track.base.BaseTrackAdapter;

import com.prinerel.model.video.GamePostItem;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RecommendAppAdapter extends BaseTrackAdapter<AppItemViewHolder> {

    private List<? extends AppDetails> apps;

    private GamePostItem post;

    /**
     * A set, so an app bound many times between reports is listed once.
     */
    private final HashSet<String> shownPackages;

    public RecommendAppAdapter(GamePostItem post, @NonNull List<? extends AppDetails> apps,
            @NonNull TrackInfo trackInfo) {
        super(trackInfo);
        this.post = post;
        this.apps = apps;
        this.shownPackages = new HashSet<>();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Unlike GamePostAdapter.reportExposure, this sends the event even when nothing was recorded,
     * with an empty id string.
     */
    public final void reportShown() {
        StringBuilder builder = new StringBuilder("");
        for (String id : shownPackages) {
            if (builder.length() > 0) {
                builder.append("#");
            }
            builder.append(id);
        }
        shownPackages.clear();

        EventTracker.trackPostEvent("group_detail_recommend_show", null, post,
            "related_game_ids", builder.toString());
    }

    @Override
    public AppItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so no parent is used to build the view's layout params.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.main_simple_item_layout,
                        null);
        return new AppItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int position) {
        final AppDetails details = CollectionsKt.getOrNull(apps, position);
        if (details != null) {
            // Set before bind, because bind reads the holder's track info to build the download
            // button's TrackInfo.
            holder.setHolderTrackInfo(getTrackInfo());
            // The f value starts from the fixed "1005_0_0_0_0" combined with the app's ad plugin
            // info.
            holder.bind(post, details, TrackHelper.getF(
                    "1005_0_0_0_0", details.getAdPluginInfo()));

            // Null or empty package names are bound but not recorded.
            if (!TextUtils.isEmpty(details.getPackageName())) {
                shownPackages.add(details.getPackageName());
            }
        }
    }
}
