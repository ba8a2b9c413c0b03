/*
 * Feeds a RecyclerView of search suggestions from one SearchHint, mixing full app cards, one-line
 * app-title rows and suggested-word rows. getItemCount and getItemViewType decide how many rows
 * show and which layout each uses. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it, turning app entries into AppDetails on demand through
 * getAppDetailsAt. Taps go to the OnItemClickListener2 given to setListener. Rows exist only after
 * setSearchHint supplies a non-null hint, and the bind and view-type paths then read that hint
 * directly.
 */
package app.home.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.track.TrackInfoFactory;
import app.track.base.BaseTrackAdapter;
import app.util2.DrawableFactory;
import app.util2.ListUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.SearchHint;
import com.mobile.indiapp.bean.SearchHintApp;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.List;

public class SearchHintAdapter extends BaseTrackAdapter<SearchHintAdapter.ViewHolder> {
    public OnItemClickListener2 listener;
    public LayoutInflater inflater;
    public Context context;
    public SearchHint searchHint;
    public RequestManager requestManager;
    /**
     * Read once from a dimension resource in the constructor; onBindViewHolder passes it to
     * RoundedCorners as the corner radius of app icons.
     */
    public int imageSize;

    public SearchHintAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo) {
        super(trackInfo);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.imageSize = (int) context.getResources().getDimension(R.dimen
                .search_app_item_image_size);
    }

    /**
     * An empty word gets no click listener. Otherwise a tap passes the word to
     * listener.onWordClick, and the listener is read at tap time, so setListener has to run first.
     */
    public final void bindWordClick(ViewHolder holder, String word) {
        if (TextUtils.isEmpty(word)){
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWordClick(word);
            }
        });
    }

    /**
     * Builds a fresh AppDetails from the SearchHintApp at position, copying fields one by one and
     * taking the batch id from the enclosing SearchHint. Returns null when there is no hint or no
     * app list. The position indexes the app list directly, so it must be below that list's size
     * or List.get throws.
     */
    public AppDetails getAppDetailsAt(int position) {
        if (searchHint == null || searchHint.getSearchHintAppList() == null) {
            return null;
        }

        SearchHintApp curApp = searchHint.getSearchHintAppList().get(position);

        AppDetails appdetail = new AppDetails();
        appdetail.setBatchId(searchHint.getBatchId());
        appdetail.setAppType(curApp.getAppType());
        appdetail.setPackageName(curApp.getPackageName());
        // The data source is derived from the package name, not copied from the hint app.
        appdetail.setDataSource(AppDetails.getSouceDateByPageName(curApp.getPackageName()));
        appdetail.setIcon(curApp.getIcon());
        appdetail.setTitle(curApp.getTitle());
        appdetail.setSize(curApp.getSize());
        appdetail.setDownloadCount(curApp.getDownloadAmount());
        appdetail.setDownloadAddress(curApp.getDownloadAddress());
        appdetail.setUpdatetime(curApp.getUpdateTime());
        appdetail.setRateScore(curApp.getRateScore());
        appdetail.setRatingNum(curApp.getRateNum());
        appdetail.setVersionName(curApp.getVersionName());
        appdetail.setPublishId(curApp.getPublishId());
        appdetail.setGzInfo(curApp.getGzInfo());
        appdetail.setFileSize(curApp.getFileSize());
        appdetail.setStyleType(curApp.getStyleType());
        appdetail.setPackageId(curApp.getPackageId());

        return appdetail;
    }

    /**
     * The handler calls getAppDetailsAt again at tap time, so the listener gets details built from
     * the hint current then, paired with the SearchHintApp captured at bind time. A tap with no
     * listener set does nothing.
     */
    public final void bindAppClick(ViewHolder holder, final int position, final SearchHintApp app) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppClick(getAppDetailsAt(position), app);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Type 0 is a full app card and can occur only at positions 0 and 1; every other row uses
        // the one-line hint layout.
        int type = getItemViewType(position);
        int size = 0;
        if (type == 0) {
            AppDetails appdetail = getAppDetailsAt(position);

            if (!TextUtils.isEmpty(appdetail.getIcon())) {
                requestManager.asDrawable().load(appdetail.getIcon())
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder_icon).centerCrop().transform(new RoundedCorners(imageSize)))
                        .into(holder.cover);
            } else {
                holder.cover.setImageDrawable(DrawableFactory.getCachedDrawable(R
                        .drawable.batch_icon_app_default_small));
            }

            if (!TextUtils.isEmpty(appdetail.getTitle())) {
                holder.titleView.setText(appdetail.getTitle());
            }
            holder.versionView.setText(context.getResources().getString(R.string.search_app_version, appdetail.getVersionName()));
            // Prefers the size from the gz info when present, otherwise the app's own size string.
            if (appdetail.getGzInfo() != null) {
                holder.sizeView.setText(appdetail.getGzInfo().getSize());
            } else {
                holder.sizeView.setText(appdetail.getSize());
            }
            // The score is halved for display, e.g. 8 shows as 4.0.
            holder.ratingView.setText(String.valueOf(appdetail.getRateScore() / 2f));
            holder.downloadButton.setIsDownloadClickFromSearchHint(true);

            holder.downloadCountView.setText(appdetail.getDownloadCount());

            SearchHintApp searchHintApp = searchHint.getSearchHintAppList().get(position);
            holder.downloadButton.setImageView(holder.cover);

            // Hit type 2 shows the badge and binds the button with 8_4_4_0_0 instead of 8_4_0_0_0,
            // while the track info below uses 8_4_0_0_0 in both cases.
            if (2 == searchHintApp.getSearchHitType()) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.downloadButton.bindApp(appdetail, "8_4_4_0_0", null);
            } else {
                holder.badge.setVisibility(View.GONE);
                holder.downloadButton.bindApp(appdetail, "8_4_0_0_0", null);
            }
            // With no adapter-level track info, the download button receives null.
            TrackInfo trackInfo = null;
            if (getTrackInfo() != null) {
                trackInfo = TrackInfoFactory.createFromDetails(getTrackInfo(), appdetail);
                trackInfo.setBatchId(appdetail.getBatchId());
                trackInfo.assignFrom(appdetail);
                trackInfo.setFParam("8_4_0_0_0");
            }
            holder.downloadButton.setTrackInfo(trackInfo);

            bindAppClick(holder, position, searchHintApp);
        } else {
            // With only apps or only words, position indexes that list directly. With both, app
            // titles come first and word positions are shifted by the app count. Example: 3 apps
            // and 4 words give 5 rows: rows 0 and 1 are cards, row 2 shows the title of app 2, and
            // rows 3 and 4 show words 0 and 1.
            List<String> words = searchHint.getSearchHintWords();
            List<SearchHintApp> apps = searchHint.getSearchHintAppList();
            if (ListUtils.isListEmpty(words) && ListUtils.isListNotEmpty(apps)) {
                size = apps.size();
                bindAppHint(holder, position, apps);
            }
            if (ListUtils.isListEmpty(apps) && ListUtils.isListNotEmpty(words)) {
                size = words.size();
                bindWordHint(holder, position, words);
            }
            if (ListUtils.isListNotEmpty(apps) && ListUtils.isListNotEmpty(words)) {
                if (position <= apps.size() - 1) {
                    bindAppHint(holder, position, apps);
                } else {
                    bindWordHint(holder, position - apps.size(), words);
                }

                size = words.size() + apps.size();
            }

            // Hides the divider only on the row whose position equals size minus one, where size
            // is the uncapped length of the list or lists used above.
            if (position == size - 1) {
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only the app's title in the one-line layout. An empty list or a null entry leaves the
     * row unbound. The click goes through bindAppClick with the same position, which indexes the
     * app list.
     */
    public final void bindAppHint(ViewHolder holder, int position, List<SearchHintApp> apps) {
        if (ListUtils.isListEmpty(apps)) {
            return;
        }

        SearchHintApp app = apps.get(position);
        if (app == null) {
            return;
        }

        holder.wordView.setText(app.getTitle());

        bindAppClick(holder, position, app);
    }

    /**
     * The position is already relative to the word list. An empty word leaves the row's text and
     * click as they were.
     */
    public final void bindWordHint(ViewHolder holder, int position, List<String> words) {
        if (ListUtils.isListEmpty(words)) {
            return;
        }

        String word = words.get(position);
        if (TextUtils.isEmpty(word)) {
            return;
        }

        holder.wordView.setText(word);

        bindWordClick(holder, word);
    }

    @Override
    public int getItemViewType(int position) {
        List<SearchHintApp> apps = searchHint.getSearchHintAppList();
        // A row is a card only if it is 0 or 1 and the app list has an entry there, so with one
        // app, row 0 is a card and row 1 uses the hint layout. getItemCount returns 0 while
        // searchHint is null, so no type is asked for then.
        if (position <= 1 && apps != null && apps.size() > position) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        if (searchHint == null) {
            return 0;
        }

        // A single non-empty list gives its full size. When both lists have entries, their sum is
        // capped at 5, e.g. 3 apps and 4 words give 5.
        if (ListUtils.isListEmpty(searchHint.getSearchHintWords()) && ListUtils.isListEmpty(searchHint.getSearchHintAppList())) {
            return 0;
        }else if(ListUtils.isListEmpty(searchHint.getSearchHintWords())){
            return searchHint.getSearchHintAppList().size();
        }else if(ListUtils.isListEmpty(searchHint.getSearchHintAppList())){
            return searchHint.getSearchHintWords().size();
        }else{
            int size = searchHint.getSearchHintWords().size() + searchHint.getSearchHintAppList().size();
            return Math.min(5, size);
        }

    }

    @Override
    public SearchHintAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflated with no parent; the boolean tells ViewHolder which set of child views to
            // look up.
            return new ViewHolder(inflater.inflate(R.layout.item_search_app, null), true);
        } else {
            return new ViewHolder(inflater.inflate(R.layout.search_hint_list_search_item_view, null), false);
        }
    }

    /**
     * A null hint is ignored and the previous rows stay; otherwise the whole list is redrawn.
     */
    public void setSearchHint(SearchHint searchHint) {
        if (searchHint == null) {
            return;
        }
        this.searchHint = searchHint;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    /**
     * onWordClick receives the tapped word; onAppClick receives freshly built AppDetails plus the
     * raw SearchHintApp.
     */
    public interface OnItemClickListener2 {
        void onWordClick(String word);

        void onAppClick(AppDetails details, SearchHintApp hintApp);
    }

    /**
     * 搜索提示 view holder（应用条目或提示文字）
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the fields for the holder's row kind are set: wordView and divider for hint rows,
         * the others for app cards. The rest stay null.
         */
        public TextView wordView;
        public ImageView cover;
        public DownloadButton downloadButton;
        public TextView titleView;
        public TextView versionView;
        public TextView downloadCountView;
        public TextView ratingView;
        public TextView sizeView;
        public View divider;
        public ImageView badge;

        public ViewHolder(View itemView, boolean isAppHint) {
            super(itemView);
            if (isAppHint) {
                View appBottomLayout = itemView.findViewById(R.id.list_item_app_bottom);
                LinearLayout container = itemView.findViewById(R.id.list_item_description);
                TextView descriptionView = itemView.findViewById(R.id.list_item_detail_item_text);
                cover = itemView.findViewById(R.id.app_detail_preview_cover);
                downloadButton = itemView.findViewById(R.id.list_item_button);
                downloadButton.setFromTag("searchHintList");
                titleView = itemView.findViewById(R.id.list_item_title);
                versionView = itemView.findViewById(R.id.list_item_description_version);
                downloadCountView = itemView.findViewById(R.id.list_item_download);
                ratingView = itemView.findViewById(R.id.list_item_rating);
                TextView userCountView = itemView.findViewById(R.id.list_item_users);
                sizeView = itemView.findViewById(R.id.list_item_size);
                badge = itemView.findViewById(R.id.alphapushlogo);
            } else {
                wordView = itemView.findViewById(R.id.search_hint_text);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }
}
