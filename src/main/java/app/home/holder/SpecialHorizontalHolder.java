/*
 * Shows a special as a picture and title above a horizontal strip of square app icons whose last
 * cell is a "more" tile. Each constructor computes a static column count from the screen width,
 * and that count caps the strip's item count for every instance. bind() stores the special, loads
 * the picture, attaches the adapter and builds two tracking strings. A position stat goes with
 * opening the whole special, and a typed stat goes with app taps. The picture, the title and the
 * more tile all lead to openMore, which picks the single- or multi-page special screen by pageNext
 * and logs the event.
 */
package app.home.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DividerItemDecoration;
import app.home.card.BaseTrackHolder;
import app.stat.StatUrlBuilder;
import app.stat2.StatisticsManager;
import app.track.TrackHelper;
import app.track.TrackInfoFactory;
import app.track.base.BaseTrackAdapter;
import app.util2.DisplayUtil;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prinerel.activity.special.MultiPageSpecialActivity;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackImageView;

import java.util.ArrayList;
import java.util.List;

public class SpecialHorizontalHolder extends BaseTrackHolder implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances and overwritten by every constructor with the same
     * screen-based value.
     */
    public static int columnCount;

    public RequestManager requestManager;
    public AppSpecial special;
    /**
     * Kept so the previous bitmap request can be cleared before a new one starts.
     */
    private CustomTarget<Bitmap> pictureTarget;

    public RecyclerView appsList;
    public ImageView pictureView;
    public TextView titleView;
    public HorizontalAppsAdapter adapter;
    public ViewGroup rootView;

    public String listTrackParam;
    public String detailTrackParam;

    public SpecialHorizontalHolder(View itemView, RequestManager requestManager, TrackInfo trackInfo) {
        super(itemView, trackInfo);
        this.requestManager = requestManager;
        initViews();

        adapter = new HorizontalAppsAdapter(requestManager, trackInfo);
        computeColumnCount();
    }

    /**
     * Integer division of the width, minus a 12dp gap, by 60dp. A 1080px screen at 3x density
     * gives (1080 - 36) / 180 = 5. That count includes the more tile, so the strip shows at most 4
     * apps.
     */
    public final void computeColumnCount() {
        Context context = NineAppsApplication.getAppContext();
        int screenWidth = DisplayUtil.getScreenWidth(context);
        int leftSpaceMax = DisplayUtil.dp2px(context, 60.0f);
        int leftGap = DisplayUtil.dp2px(context, 12.0f);
        columnCount = (screenWidth - leftGap) / leftSpaceMax;
    }

    public final void initViews() {
        rootView = (ViewGroup) itemView;
        titleView = itemView.findViewById(R.id.title_view);
        pictureView = itemView.findViewById(R.id.picture_view);
        appsList = itemView.findViewById(R.id.horizontal_apps_list);
        itemView.findViewById(R.id.more_container);

        DividerItemDecoration divider = new DividerItemDecoration.Builder()
                .setOrientation(LinearLayoutManager.HORIZONTAL)
                .setDividerSize(DisplayUtil.dp2px(NineAppsApplication.getAppContext(), 12.0f))
                .build();
        appsList.addItemDecoration(divider);
        // The title and the picture both route to openMore through onClick.
        titleView.setOnClickListener(this);
        pictureView.setOnClickListener(this);
    }

    public void bind(AppSpecial appSpecial, int position) {
        if (appSpecial == null) return;
        special = appSpecial;

        requestManager.asDrawable().load(special.getPicture()).into(pictureView);

        titleView.setText(special.getTitle());
        // A fresh horizontal layout manager is set on every bind.
        LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        appsList.setLayoutManager(llm);
        appsList.setAdapter(adapter);
        adapter.setApps(appSpecial.getApps());

        loadPicture();

        // Both strings use template 101. The position stat goes to openMore; the typed stat goes
        // to app taps.
        detailTrackParam = StatUrlBuilder.buildPositionStat(
                appSpecial.getId(), "new-page-tpl", String.valueOf(101), position);

        listTrackParam = StatUrlBuilder.buildTypedStat(
                appSpecial.getId(), "new-page-tpl", String.valueOf(101), position);
    }

    public final void loadPicture() {
        // Clearing the old target stops a slower earlier load from replacing the current special's
        // picture.
        if (pictureTarget != null) {
            requestManager.clear(pictureTarget);
        }
        pictureTarget = requestManager.asBitmap().load(special.getPicture())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        pictureView.setImageBitmap(resource);
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public final void openMore(Context context) {
        // Same choice as the header card: without pageNext the details screen opens, otherwise the
        // multi-page screen receives pageNext and the title.
        if (special.getPageNext() == null) {
            SpecialDetailsActivity.startWithLogF(context, special.getDataSource(), special.getAppCategory(), detailTrackParam);
        } else {
            MultiPageSpecialActivity.Companion.start(
                    context,
                    special.getDataSource(),
                    special.getAppCategory(),
                    special.getTitle(),
                    special.getPageNext(),
                    detailTrackParam);
        }
        // Logged after the screen is started, with an empty extra.
        StatisticsManager.getInstance().logEventWithExtra("10001",
                detailTrackParam, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_view:
            case R.id.more_view:
            case R.id.title_view:
                openMore(v.getContext());
                break;
        }
    }

    /**
     * The item view is itself the icon: it is cast to ImageView for loading and to TrackImageView
     * for tracking.
     */
    public class AppItemHolder extends BaseTrackHolder {

        public AppItemHolder(View itemView, TrackInfo trackInfo) {
            super(itemView, trackInfo);
        }

        public final void bindApp(final AppDetails app) {
            requestManager.asDrawable().load(app.getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(itemView.getContext(), 6.0f))))
                    .placeholder(R.drawable.app_icon_default)
                    .into((ImageView) itemView);
            // The list tracking string with this app's ad plugin type appended.
            final String trackParam = TrackHelper.appendAdPluginType(listTrackParam, app.getAdPluginInfo());
            // onBindViewHolder sets its own listener right after calling bindApp, so that listener
            // is the one taps on strip cells reach.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDetailActivity.startDetailBySource(itemView.getContext(), app, trackParam);
                }
            });
            TrackInfo trackInfo = null;
            // Tracking is attached only when the holder has a TrackInfo; otherwise the view gets
            // null.
            if (getHolderTrackInfo() != null) {
                trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), app);
                trackInfo.assignFrom(app);
                trackInfo.setFParam(trackParam);
            }
            ((TrackImageView) itemView).setTrackInfo(trackInfo);
            if (app.getAdPluginInfo() != null) {
                app.getAdStaticsHelper().registerView(itemView, app.getAdPluginInfo());
            }
        }
    }

    public class HorizontalAppsAdapter extends BaseTrackAdapter<AppItemHolder> {

        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_MORE = 2;

        public List<AppDetails> apps = new ArrayList<>();

        public HorizontalAppsAdapter(RequestManager requestManager, TrackInfo trackInfo) {
            super(trackInfo);
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the more tile. With 2 apps and 5 columns the count is 3:
            // positions 0 and 1 are apps and 2 is the tile.
            if (position == getItemCount() - 1) {
                return TYPE_MORE;
            }
            return TYPE_CONTENT;
        }

        @Override
        public void onBindViewHolder(final AppItemHolder holder, final int position) {
            ImageView imageView = (ImageView) holder.itemView;
            // App cells are center-cropped and bound. The tile is centered inside a gray rounded
            // square with the more icon.
            if (position < getItemCount() - 1) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.bindApp(apps.get(position));
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundResource(R.drawable.shape_round_square_gray);
                imageView.setImageResource(R.drawable.ic_more);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at tap time rather than the bound position, so
                    // taps follow later moves; taps on a detached view are ignored.
                    int clickPosition = holder.getLayoutPosition();
                    if (clickPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (clickPosition == getItemCount() - 1) {
                        openMore(v.getContext());
                    } else {
                        AppDetailActivity.startDetailWithTransition(
                                itemView.getContext(), apps.get(clickPosition), rootView, holder.itemView, listTrackParam);
                    }
                }
            });
        }

        @Override
        public AppItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_horizontal_square_app, parent, false);
            // Every item holder shares the outer holder's TrackInfo.
            return new AppItemHolder(itemView, SpecialHorizontalHolder.this.trackInfo);
        }

        public void setApps(List<AppDetails> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The app count plus the tile, capped by the column count. With 10 apps and 5 columns
            // this gives 5 cells, 4 apps and the tile. With no apps it gives the tile alone, and a
            // column count of 0 gives no cells.
            return Math.min(apps.size() + 1, columnCount);
        }
    }
}
