/*
 * Shows a titled, horizontally scrolling row of special apps. The static FACTORY inflates one of
 * two row layouts, adds a 12dp horizontal divider that skips the last item, and wraps the view in
 * a SpecialAppsHolder. bindSpecial fills the header and installs a fresh layout manager and
 * AppHorizontalAdapter on each call. It hands the adapter a TrackInfo derived from the holder's
 * with type 0 and the given fParam. The adapter then builds an AdViewHolder per app and binds it
 * with that fParam.
 */
package app.home.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import app.util2.DisplayUtil;
import app.home.card.BaseTrackHolder;
import app.track.TrackInfoFactory;
import app.track.base.BaseTrackAdapter;
import app.dialog.DividerItemDecoration;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

public final class SpecialAppsHolder extends BaseTrackHolder {
    /**
     * One shared factory; it keeps no state, so every row can use it.
     */
    public static final SpecialAppsFactory FACTORY = new SpecialAppsFactory();
    public final Context context;
    public final RequestManager requestManager;

    public static final class SpecialAppsFactory {
        public SpecialAppsFactory() {
        }

        /**
         * Uses the item_special_apps_3 layout; the decoration is added to the inner recycler_view
         * only here, so rebinding does not stack dividers.
         */
        public final SpecialAppsHolder createDefault(ViewGroup viewGroup, RequestManager requestManager, TrackInfo trackInfo) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_special_apps_3, viewGroup, false);
            DividerItemDecoration.Builder builder = new DividerItemDecoration.Builder();
            builder.setOrientation(LinearLayoutManager.HORIZONTAL);
            builder.setHideLast(true);
            builder.setDividerSize(DisplayUtil.dpToPx(12.0f));
            DividerItemDecoration build = builder.build();
            RecyclerView recyclerView = inflate.findViewById(R.id.recycler_view);
            recyclerView.addItemDecoration(build);
            Context context = viewGroup.getContext();
            return new SpecialAppsHolder(context, requestManager, inflate, trackInfo);
        }

        /**
         * Same as createDefault except that it inflates item_special_apps_2.
         */
        public final SpecialAppsHolder createCompact(ViewGroup viewGroup, RequestManager requestManager, TrackInfo trackInfo) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_special_apps_2, viewGroup, false);
            DividerItemDecoration.Builder builder = new DividerItemDecoration.Builder();
            builder.setOrientation(LinearLayoutManager.HORIZONTAL);
            builder.setHideLast(true);
            builder.setDividerSize(DisplayUtil.dpToPx(12.0f));
            DividerItemDecoration build = builder.build();
            RecyclerView recyclerView = inflate.findViewById(R.id.recycler_view);
            recyclerView.addItemDecoration(build);
            Context context = viewGroup.getContext();
            return new SpecialAppsHolder(context, requestManager, inflate, trackInfo);
        }
    }

    public static final class AppHorizontalAdapter extends BaseTrackAdapter<AdViewHolder> {
        /**
         * The list passed in is kept as given through an unchecked cast, so changes to it by the
         * caller show up here.
         */
        public final List<AppDetails> apps;
        public final Context context;
        public final RequestManager requestManager;

        public AppHorizontalAdapter(Context context, RequestManager requestManager, List<? extends AppDetails> list, TrackInfo trackInfo) {
            super(trackInfo);
            this.context = context;
            this.requestManager = requestManager;
            this.apps = (List) list;
        }

        @Override
        public int getItemCount() {
            return this.apps.size();
        }

        @Override
        public void onBindViewHolder(AdViewHolder adViewHolder, int position) {
            AppDetails appDetails = this.apps.get(position);
            TrackInfo trackInfo = getTrackInfo();
            // The fParam comes from this adapter's TrackInfo, which bindSpecial built for this
            // row, not from the items.
            String fParam = trackInfo.getFParam();
            adViewHolder.bindDetails(appDetails, fParam, position);
        }

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with the adapter's context rather than the parent's, and each holder gets
            // the adapter's TrackInfo.
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_special_apps, viewGroup, false);
            TrackInfo trackInfo = getTrackInfo();
            return new AdViewHolder(this.context, this.requestManager, inflate, trackInfo);
        }
    }

    public final void bindSpecial(AppSpecial appSpecial, String fParam) {
        // A null special, a null app list or an empty list leaves the row untouched, so a recycled
        // row keeps whatever it last showed.
        if (appSpecial != null && appSpecial.getApps() != null && !appSpecial.getApps().isEmpty()) {
            // The header's more link is hidden and its title shown; each view is looked up fresh
            // and skipped when the layout lacks it.
            View moreView = itemView.findViewById(R.id.header_more);
            if (moreView != null) {
                moreView.setVisibility(View.GONE);
            }
            TextView titleView = itemView.findViewById(R.id.header_title);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            TextView titleTextView = itemView.findViewById(R.id.header_title);
            if (titleTextView != null) {
                titleTextView.setText(appSpecial.getTitle());
            }
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            if (recyclerView != null) {
                // Not reversed. A new layout manager is set on every bind.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }
            // The adapter's TrackInfo comes from copyWithType on the holder's TrackInfo with type
            // 0, and takes this call's fParam.
            TrackInfo copyWithType = TrackInfoFactory.copyWithType(getHolderTrackInfo(), 0);
            copyWithType.setFParam(fParam);
            RecyclerView appListView = itemView.findViewById(R.id.recycler_view);
            if (appListView != null) {
                List<AppDetails> apps = appSpecial.getApps();
                // With the layout manager also replaced above, each bind rebuilds the row from its
                // first app.
                appListView.setAdapter(new AppHorizontalAdapter(context, requestManager, apps, copyWithType));
            }
        }
    }

    public SpecialAppsHolder(Context context, RequestManager requestManager, View view, TrackInfo trackInfo) {
        super(view, trackInfo);
        this.context = context;
        this.requestManager = requestManager;
    }
}
