/*
 * Shows a special's apps as a vertical list inside one card. The constructor sets up a linear
 * RecyclerView with a 1dp divider and an inner adapter. bind() swaps in the special's apps and
 * rebuilds the tracking string. The inner adapter reads the holder's position and trackParam each
 * time a row binds, so rows rebound after bind() pick up the new values. Each row gets its own
 * copied TrackInfo with 1-based card and row indices, and registers its view for ad statistics
 * when the app carries ad plugin info.
 */
package app.home.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DividerItemDecoration;
import app.home.card.BaseTrackHolder;
import app.home.card.SingleAppHolder;
import app.stat.StatUrlBuilder;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.List;

public class SpecialAppsHolder2 extends BaseTrackHolder {
    public RequestManager requestManager;
    /**
     * Stat string built in bind() from the special id, template 101 and the card position. Every
     * row of the inner adapter reuses it.
     */
    public String trackParam;
    /**
     * Card position in the outer list. Rows report it plus one as index1.
     */
    public int position;

    public SpecialAppsAdapter adapter;

    public SpecialAppsHolder2(View itemView, RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.requestManager = requestManager;
        RecyclerView appsList = itemView.findViewById(R.id.apps_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        appsList.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration.Builder()
                .setDividerColor(NineAppsApplication.getAppContext().getResources().getColor(R.color.divider))
                .setDividerSize(DisplayUtil.dp2px(NineAppsApplication.getAppContext(), 1.0f))
                .build();
        appsList.addItemDecoration(divider);
        adapter = new SpecialAppsAdapter();
        appsList.setAdapter(adapter);
    }

    public void bind(AppSpecial appSpecial, int position) {
        // setApps only requests a rebind; rows are bound on the next layout pass, after the
        // position and trackParam below have been updated.
        adapter.setApps(appSpecial.getApps());
        this.position = position;

        trackParam = StatUrlBuilder.buildTypedStat(
                appSpecial.getId(), "new-page-tpl", String.valueOf(101), position);
    }

    public class SpecialAppsAdapter extends RecyclerView.Adapter<SingleAppHolder> {

        /**
         * Starts empty so getItemCount returns 0 before the first bind. setApps stores the
         * caller's list itself, so it must not be null.
         */
        public List<AppDetails> apps = new ArrayList<>();

        @Override
        public void onBindViewHolder(SingleAppHolder holder, int position) {
            final AppDetails app = apps.get(position);
            // Null entries are skipped without binding.
            if (app == null) {
                return;
            }
            // Tracking data is built only when this holder was given a TrackInfo; otherwise null
            // is handed to bindData.
            TrackInfo trackInfo = null;
            if (getHolderTrackInfo() != null) {
                trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), app);
                trackInfo.assignFrom(app);
                // The shared trackParam with this app's ad plugin type appended.
                trackInfo.setFParam(TrackHelper.appendAdPluginType(trackParam, app.getAdPluginInfo()));
                // Both indices are 1-based: the first row of the third card (position 2, row 0)
                // reports index1 3 and index2 1.
                trackInfo.setIndex1(SpecialAppsHolder2.this.position + 1);
                trackInfo.setIndex2(position + 1);
            }
            holder.bindData(app, trackInfo, trackParam);
            if (app.getAdPluginInfo() != null) {
                app.getAdStaticsHelper().registerView(holder.itemView, app.getAdPluginInfo());
            }
        }

        @Override
        public SingleAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_app_single, parent, false);
            return new SingleAppHolder(itemView, requestManager);
        }

        public void setApps(List<AppDetails> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
