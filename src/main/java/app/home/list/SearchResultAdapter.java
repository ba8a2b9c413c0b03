/*
 * Feeds a RecyclerView of search results built from the apps list, mixing plain app rows with an
 * optional leading row (a spelling-correction banner or a no-data hint), special-style
 * recommendation rows and single-ad rows. setAppList stores the list, sorts it into listType 1, 2
 * or 3 and sets specialIndex; listType then drives getItemCount, getItemViewType, the row-to-data
 * shift in onBindViewHolder and the track-code choice in chooseTrackCode. keyword, suggestion,
 * listOffset and specialApps are shared state read at bind time, so they should be set before
 * setAppList triggers its notify. Taps on rows, the retry hint and the correction words are sent
 * out through three listener interfaces.
 */
package app.home.list;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ad.holder.SingleItemAdViewHolder;
import app.home.card.BaseTrackHolder;
import app.home.card.GameViewUtils;
import app.home.card.RecommendAppsHolder;
import app.track.TrackHelper;
import app.track.base.BaseTrackAdapter;
import app.update.ThemeManager;
import app.util2.SystemUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.SearchResult;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.utils.StringUtils;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public List<AppDetails> apps = new ArrayList<>();
    /**
     * Starts as an empty string rather than null; it is formatted into the no-data hint, the
     * correction text and the tracking extras.
     */
    public String keyword = "";
    /**
     * A non-empty suggestion turns adapter position 0 into the correction row when listOffset is
     * 0, and also enables the retry text in the no-data hint.
     */
    public String suggestion;
    /**
     * Null until addSpecialApps first runs; entries are matched against apps by publish id.
     */
    public List<SearchResult.SpecialStyleApp> specialApps;
    public RequestManager requestManager;
    /**
     * Search type passed to setAppList; bindAppView uses it to pick the track-code family. It is
     * shadowed by the local view type inside onBindViewHolder.
     */
    public int type;

    /**
     * 1 = normal list, 2 = no-data list with one extra header row at position 0, 3 = sectioned
     * list; set by computeListType.
     */
    public int listType;
    /**
     * Any non-zero value stops position 0 from becoming the correction row.
     */
    public int listOffset;
    /**
     * Data index of the item whose tag layout is shown; -1 means none.
     */
    public int specialIndex = -1;

    /**
     * Used as the corner radius when rounding icons, so a radius equal to the icon size gives a
     * fully rounded shape.
     */
    public final int iconSize;
    private static final int TYPE_APP = 1;
    private static final int TYPE_CORRECTION = 2;
    private static final int TYPE_NODATA = 0;
    private static final int TYPE_RECOMMEND_APPS = 3;
    private static final int TYPE_SINGLE_AD = 4;

    public RetryListener retryListener;
    public AppClickListener appClickListener;
    public CorrectionClickListener correctionListener;

    public SearchResultAdapter(Context context, RequestManager requestManager, TrackInfo parentTrackInfo) {
        super(parentTrackInfo);
        this.context = context;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
        iconSize = (int) context.getResources().getDimension(R.dimen.search_app_icon_size);
    }

    /**
     * Indexes apps directly with the adapter position, with no header shift; out-of-range
     * positions are not ads, and a negative ad type marks an ad.
     */
    public boolean isAdPosition(int position) {
        int size = apps.size();
        if (position >= size) {
            return false;
        }

        return apps.get(position).getAdType() < 0;
    }

    /**
     * Checks the item one before the adapter position, so position 0 never matches; it scans
     * specialApps linearly and runs from getItemViewType for every row.
     */
    public boolean isSpecialStyleAt(int position) {
        if (specialApps == null || position == 0) {
            return false;
        }
        if (position - 1 >= apps.size()) {
            return false;
        }
        String id = apps.get(position - 1).getPublishId();
        for (SearchResult.SpecialStyleApp app : specialApps) {
            if (app.getPublishId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void setListOffset(int offset) {
        this.listOffset = offset;
    }

    /**
     * Takes a data index, not an adapter position. The first space-separated word of the words
     * text gets the tag color: for "Hot picks today" the span covers characters 0 to 3. Returns
     * null when nothing matches.
     */
    public final SpannableString createSpecialTitle(int position) {
        if (specialApps == null || position >= apps.size()) {
            return null;
        }
        String id = apps.get(position).getPublishId();
        for (SearchResult.SpecialStyleApp app : specialApps) {
            if (app.getPublishId().equals(id)) {
                String text = app.getWords();
                SpannableString spannableString = new SpannableString(text);
                String[] parts = text.split(" ");
                ThemeManager tm = ThemeManager.getInstance(NineAppsApplication.getContext());
                int color = tm.getAttrColor(R.attr.common_tag_text_color);
                spannableString.setSpan(new ForegroundColorSpan(color), 0, parts[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // App rows and the no-data header share AppViewHolder; the boolean picks which view ids
        // get looked up. Unknown view types fall through to the no-data layout.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_CORRECTION:
                viewHolder = new CorrectionViewHolder(inflater.inflate(R.layout.layout_search_correction,
                        parent, false));
                break;
            case TYPE_APP:
                viewHolder = new AppViewHolder(inflater.inflate(R.layout.layout_search_app_item_small,
                        null, false), true, getTrackInfo());
                break;
            case TYPE_RECOMMEND_APPS:
                View view = inflater.inflate(R.layout.layout_recommend_app_title, parent, false);
                viewHolder = new RecommendAppsHolder(context, view, requestManager, getTrackInfo());
                break;
            case TYPE_SINGLE_AD:
                viewHolder = SingleItemAdViewHolder.FACTORY.create(inflater, parent, getTrackInfo());
                break;
            case TYPE_NODATA:
            default:
                viewHolder = new AppViewHolder(inflater.inflate(R.layout.layout_search_app_item_medium,
                        null, false), false, getTrackInfo());
                break;
        }
        return viewHolder;
    }

    /**
     * Empties the list but keeps the instance, so later addSpecialApps calls append to it.
     */
    public void clearSpecialApps() {
        if (specialApps != null) {
            specialApps.clear();
        }
    }

    /**
     * Uses the same position - 1 offset as isSpecialStyleAt and is only reached for recommend
     * rows, where getItemViewType guarantees position is at least 1; position 0 or one past the
     * data would make the list lookup throw.
     */
    public final SearchResult.SpecialStyleApp getSpecialStyleApp(int position) {
        if (specialApps == null) {
            return null;
        }
        String id = apps.get(position - 1).getPublishId();
        for (int index = 0, count = specialApps.size(); index < count; index++) {
            if (id.equals(specialApps.get(index).getPublishId())) {
                return specialApps.get(index);
            }
        }
        return null;
    }

    public String getKeyword() {
        return this.keyword;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // When the host activity is gone the holder is left unbound and keeps whatever it showed
        // before.
        if (!SystemUtils.isActivityAlive(context)) {
            return;
        }
        int type = getItemViewType(position);
        if (viewHolder instanceof AppViewHolder) {
            AppViewHolder holder = (AppViewHolder) viewHolder;
            final int targetPosition;
            // listType 1 and 3 have no header, so adapter position equals data index; listType 2
            // has the header at 0, so adapter row 3 binds apps[2]. Any other listType binds
            // nothing.
            if (listType == 1) {
                // 普通列表显示
                targetPosition = position;
                bindAppView(holder, targetPosition);
            } else if (listType == 2) {
                // 无数据推荐
                // 第一个头
                if (type == TYPE_NODATA) {
                    bindNoDataHint(holder);
                } else {
                    targetPosition = position - 1;
                    bindAppView(holder, targetPosition);
                }
            } else if (listType == 3) {
                // 特殊的分区列表
                targetPosition = position;
                bindAppView(holder, targetPosition);
            }
        } else if (viewHolder instanceof CorrectionViewHolder) {
            bindCorrectionView((CorrectionViewHolder) viewHolder, this.suggestion, this.keyword);
        } else if (viewHolder instanceof RecommendAppsHolder) {
            RecommendAppsHolder holder = (RecommendAppsHolder) viewHolder;
            // If no special entry matches, the recommend holder is left with its previous content.
            SearchResult.SpecialStyleApp app = getSpecialStyleApp(position);
            if (app != null) {
                holder.bind(app, "8_12_0_0_1", this.keyword, position);
            }
        } else if (viewHolder instanceof SingleItemAdViewHolder) {
            // Ad rows index apps directly, matching the unshifted lookup in isAdPosition.
            AppDetails details = this.apps.get(position);
            ((SingleItemAdViewHolder) viewHolder).bindDetails(details, TrackHelper.appendNewAdType("1003_0_0_0_0"), position);
        }
    }

    /**
     * The suggestion shown is read from the field when the text is bound, but the click listener
     * reads the field again when tapped, so a later setSuggestion changes the word sent to
     * onRetry.
     */
    public final void bindNoDataHint(final AppViewHolder viewHolder) {
        String text = String.format(context.getResources().getString(R.string.search_no_data_hint), this.keyword);
        viewHolder.noDataHintText.setText(text);

        if (!TextUtils.isEmpty(this.suggestion)) {
            String tip = String.format(context.getResources().getString(R.string.search_try_other_text), this.suggestion);
            viewHolder.tryOtherText.setVisibility(View.VISIBLE);
            viewHolder.tryOtherText.setText(Html.fromHtml(tip));
            viewHolder.tryOtherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetry(suggestion);
                    }
                }
            });
        } else {
            viewHolder.tryOtherText.setVisibility(View.GONE);
        }
    }

    /**
     * position is a data index into apps. The divider shows only above the first item, and a null
     * entry returns early, leaving the rest of a recycled row with its old content.
     */
    public final void bindAppView(final AppViewHolder holder, final int position) {
        final AppDetails details = apps.get(position);
        if (position == 0) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        if (details == null) {
            return;
        }

        if (position == specialIndex) {
            holder.tagLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }

        SpannableString title = createSpecialTitle(position);
        if (TextUtils.isEmpty(title)) {
            holder.specialTitle.setVisibility(View.GONE);
        } else {
            holder.specialTitle.setVisibility(View.VISIBLE);
            holder.specialTitle.setText(title);
        }

        //set icon
        if (!TextUtils.isEmpty(details.getIcon())) {
            requestManager.asDrawable().load(details.getIcon())
                    .apply((RequestOptions.placeholderOf(R.drawable.placeholder_icon).centerCrop()).transform(new RoundedCorners(iconSize)))
                    .into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.placeholder_icon);
        }

        //set version
        if (TextUtils.isEmpty(details.getVersionName())) {
            holder.versionText.setVisibility(View.GONE);
        } else {
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(context.getResources().getString(R.string.search_app_version, details.getVersionName()));
        }

        //set title
        holder.title.setText(details.getTitle());

        //set app size
        holder.sizeText.setVisibility(View.VISIBLE);
        // Size from gzInfo wins over the plain size field; with neither, the size text is hidden.
        if (details.getGzInfo() != null) {
            holder.sizeText.setText(details.getGzInfo().getSize());
        } else if (TextUtils.isEmpty(details.getSize())) {
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.sizeText.setText(details.getSize());
        }

        //set rating
        holder.ratingText.setText(String.valueOf(details.getRateScore() / 2f));

        // The field type selects the family (2 → 8_1, 1 → 8_2, 3 → 8_3, 4 → 8_5, 5 → 8_4); any
        // other type leaves the code null before the ad plugin suffix is added.
        String trackCode = null;
        if (type == 2) {
            trackCode = chooseTrackCode("8_1_1_{category}_0", "8_1_3_{category}_0", "8_1_2_0_0", details);
        } else if (type == 1) {
            trackCode = chooseTrackCode("8_2_1_{category}_0", "8_2_3_{category}_0", "8_2_2_0_0", details);
        } else if (type == 3) {
            trackCode = chooseTrackCode("8_3_1_{category}_0", "8_3_3_{category}_0", "8_3_2_0_0", details);
        } else if (type == 4) {
            trackCode = chooseTrackCode("8_5_1_{category}_0", "8_5_3_{category}_0", "8_5_2_0_0", details);
        } else if (type == 5) {
            trackCode = chooseTrackCode("8_4_1_{category}_0", "8_4_3_{category}_0", "8_4_2_0_0", details);
        }

        trackCode = TrackHelper.appendAdPluginType(trackCode, details.getAdPluginInfo());

        HashMap<String, String> extras = new HashMap<>();
        extras.put("keyword", this.keyword);
        // Positions are 1-based in both the extras and the track info index.
        extras.put("position", String.valueOf(position + 1));

        // Per-item values are set on the result of clone(), not on the adapter's own track info
        // object.
        if (getTrackInfo() != null) {
            TrackInfo trackInfo = getTrackInfo().clone();
            trackInfo.assignFrom(details);
            trackInfo.setFParam(trackCode);
            trackInfo.setIndex1(position + 1);
            holder.downloadButton.setTrackInfo(trackInfo);
        }

        // Only items carrying ad plugin info register their row view for ad statistics.
        if (details.getAdPluginInfo() != null) {
            details.getAdStaticsHelper().registerView(holder.itemView, details.getAdPluginInfo());
        }

        holder.downloadButton.setImageView(holder.icon);
        holder.downloadButton.bindApp(details, trackCode, extras);

        //set downloadCount
        holder.downloadCountText.setText(StringUtils.formatCount(details.getDownloadCount(), NineAppsApplication.getContext()));

        // bind game data
        GameViewUtils.bindGameInfo(details, holder.downloadCountText, holder.ratingText, holder.extraText,
                holder.versionText, holder.sizeText, holder.itemView.findViewById(R.id.versions_text_layout));

        if (details.getIsH5() && details.getH5Body() != null) {
            holder.h5DescText.setVisibility(View.VISIBLE);
            holder.h5DescText.setText(details.getH5Body().getDesc());
        } else {
            holder.h5DescText.setVisibility(View.GONE);
        }


        // The listener captures this bind's details, position and track code; rebinding a recycled
        // row replaces it. It passes the field type and listType, not the view type.
        final String finalTrackCode = trackCode;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appClickListener != null) {
                    appClickListener.onAppClick(holder.icon, (ViewGroup) view, details, type, listType, finalTrackCode, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Order sets precedence: the correction row beats the no-data header at position 0, so
        // with listType 2, a non-empty suggestion and listOffset 0, row 0 shows the correction and
        // the no-data hint is not bound. Recommend rows are checked before ad rows.
        if (position == 0 && listOffset == 0 && !TextUtils.isEmpty(this.suggestion)) {
            return TYPE_CORRECTION;
        }
        if (position == 0 && listType == 2) {
            return TYPE_NODATA;
        }
        if (position > 0 && isSpecialStyleAt(position)) {
            return TYPE_RECOMMEND_APPS;
        } else if (position > 0 && isAdPosition(position)) {
            return TYPE_SINGLE_AD;
        }
        return TYPE_APP;
    }

    /**
     * Appends without removing duplicates; a null argument is ignored.
     */
    public void addSpecialApps(List<SearchResult.SpecialStyleApp> specialApps) {
        if (specialApps == null) {
            return;
        }
        if (this.specialApps == null) {
            this.specialApps = new ArrayList<>();
        }
        this.specialApps.addAll(specialApps);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 注：如果一个app同时满足两个特征，选取较前的条件
     */
    public String chooseTrackCode(String searchFormat, String specialFormat, String suggestFormat, AppDetails details) {
        // Returns null when no branch matches. With listType 1 and source 2, "8_2_1_{category}_0"
        // becomes "8_2_1_3_0"; with listType 3, a non-special item of source 0 and show type 2
        // gets category 1.
        String format = null;
        if (listType == 1) {
            if (isSpecialApp(details)) {
                format = searchFormat.replace("{category}", "4");
            } else if (details.getSource() == 1) {
                format = searchFormat.replace("{category}", "2");
            } else if (details.getSource() == 2) {
                format = searchFormat.replace("{category}", "3");
            } else if (details.getSource() == 0) {
                format = searchFormat.replace("{category}", "1");
            }
        } else if (listType == 2) {
            // 第一个为头
            format = suggestFormat;
        } else if (listType == 3) {
            if (isSpecialApp(details)) {
                format = specialFormat.replace("{category}", "4");
            } else if (details.getSource() == 1) {
                format = specialFormat.replace("{category}", "2");
            } else if (details.getSource() == 2) {
                format = specialFormat.replace("{category}", "3");
            } else if (details.getShowType() == 1) {
                format = specialFormat.replace("{category}", "0");
            } else if (details.getShowType() == 2) {
                format = specialFormat.replace("{category}", "1");
            }
        }

        return format;
    }

    @Override
    public int getItemCount() {
        // In listType 2 the header row adds one, so an empty list still yields one row.
        if (apps == null) {
            return 0;
        }
        int noDataCount = (listType == 2 ? 1 : 0);
        return apps.size() + noDataCount;
    }

    /**
     * Matches by publish id only; a null details object never matches.
     */
    public boolean isSpecialApp(AppDetails details) {
        if (specialApps == null || details == null) {
            return false;
        }
        for (SearchResult.SpecialStyleApp app : specialApps) {
            if (app.getPublishId().equals(details.getPublishId())) {
                return true;
            }
        }
        return false;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Span bounds come from the lengths of the joined pieces: with a 10-character prefix and
     * correction "cat", the correction span covers 10 to 13, and the keyword span starts after
     * prefix, correction and middle word. LinkMovementMethod must be set or the ClickableSpans
     * never get clicks.
     */
    public final void bindCorrectionView(final CorrectionViewHolder viewHolder, final String correction, final String keyword) {
        String prefix = context.getString(R.string.search_auto_corrected_1);
        String word = context.getString(R.string.search_auto_corrected_2);
        String suffix = context.getString(R.string.search_auto_corrected_3);
        String tip = prefix + correction + word + keyword + suffix;
        SpannableString sp = new SpannableString(tip);
        ClickableSpan correctionSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (correctionListener != null) {
                    correctionListener.onCorrectionClick(correction, 0);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing but removes the underline and applies the
                // correction link color.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.search_correction_link_color));
            }
        };
        ClickableSpan keywordSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (correctionListener != null) {
                    correctionListener.onCorrectionClick(keyword, 1);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Same styling as the correction span, with the normal keyword color.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.search_normal_keyword_color));
            }
        };
        sp.setSpan(correctionSpan, prefix.length(), (prefix + correction).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(keywordSpan, (prefix + correction + word).length(),
                (prefix + correction + word + keyword).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.correctionText.setText(sp);
        viewHolder.correctionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null list is ignored and leaves all state unchanged. The given list is stored by
     * reference, so later changes by the caller show in the adapter.
     */
    public void setAppList(List<AppDetails> appList, int type) {
        if (appList == null) {
            return;
        }
        this.type = type;
        this.listType = computeListType(appList);
        if (listType == 2) {
            specialIndex = 0;
        } else if (listType == 3) {
            // Scans the first min(10, size) - 1 items: with 25 items it checks indices 0 to 8 and
            // takes the first one with a publish id and show type 2.
            int count = Math.min(10, appList.size());
            for (int index = 0; index < count - 1; index++) {
                if (!TextUtils.isEmpty(appList.get(index).getPublishId())) {
                    if (appList.get(index).getShowType() == 2) {
                        specialIndex = index;
                        break;
                    }
                }
            }
        } else if (listType == 1) {
            specialIndex = -1;
        }

        // A grown list is announced as an insert at the old end, shifted by one for the listType 2
        // header: 20 items growing to 30 inserts 10 rows at 20. This relies on the new list
        // starting with the old items; a first load, shrink or equal size does a full refresh.
        int previousCount = apps.size();
        this.apps = appList;
        if (previousCount != 0 && previousCount < apps.size()) {
            notifyItemRangeInserted(previousCount + (listType == 2 ? 1 : 0), apps.size() - previousCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Empty → 2. First show type 1 and last show type 2 → 3. Otherwise a first show type of 2 → 2,
     * and anything else → 1.
     */
    public int computeListType(List<AppDetails> appList) {
        if (appList == null || appList.size() == 0) {
            return 2;
        }
        boolean isSpecial = false;
        if ((appList.get(0).getShowType() == 1) && (appList.get(appList.size() - 1).getShowType() == 2)) {
            isSpecial = true;
        }

        if (isSpecial) {
            return 3;
        }
        if (appList.get(0).getShowType() == 2) {
            return 2;
        }

        return 1;
    }

    /**
     * The hasData flag decides which fields are filled; the other group stays null, so a holder
     * built for the no-data layout must only go through bindNoDataHint and an app-row holder
     * through bindAppView.
     */
    public static final class AppViewHolder extends BaseTrackHolder {
        public View dividerView;
        public LinearLayout tagLayout;
        public TextView specialTitle;
        public ImageView icon;
        public DownloadButton downloadButton;
        public TextView title;
        public TextView versionText;
        public TextView downloadCountText;
        public TextView ratingText;
        public TextView extraText;
        public TextView sizeText;
        public TextView h5DescText;

        // no data Hint text
        public TextView noDataHintText;
        public TextView tryOtherText;

        public AppViewHolder(View convertView, boolean hasData, TrackInfo trackInfo) {
            super(convertView, trackInfo);
            if (hasData) {
                this.dividerView = itemView.findViewById(R.id.line_top);
                this.tagLayout = itemView.findViewById(R.id.ll_tag);
                this.specialTitle = itemView.findViewById(R.id.tv_special_title);
                this.icon = itemView.findViewById(R.id.app_icon);
                this.downloadButton = itemView.findViewById(R.id.download_btn);
                this.title = itemView.findViewById(R.id.app_title);
                this.versionText = itemView.findViewById(R.id.app_version);
                this.downloadCountText = itemView.findViewById(R.id.app_download_count);
                this.ratingText = itemView.findViewById(R.id.rating_text);
                this.extraText = itemView.findViewById(R.id.extra_text);
                this.sizeText = itemView.findViewById(R.id.app_size);
                this.h5DescText = itemView.findViewById(R.id.app_h5_desc);
            } else {
                this.noDataHintText = itemView.findViewById(R.id.no_data_hint_text);
                this.tryOtherText = itemView.findViewById(R.id.try_other_text);
            }
        }
    }

    public static final class CorrectionViewHolder extends RecyclerView.ViewHolder {
        public TextView correctionText;

        public CorrectionViewHolder(View convertView) {
            super(convertView);
            this.correctionText = convertView.findViewById(R.id.correction_text);
        }
    }

    public interface RetryListener {
        void onRetry(String retryKeyword);
    }

    public void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    public interface AppClickListener {
        /**
         * resultType receives the adapter's listType.
         */
        void onAppClick(View icon, ViewGroup parent, AppDetails details, int type, int resultType,
                        String trackCode, int position);
    }

    public void setAppClickListener(AppClickListener listener) {
        this.appClickListener = listener;
    }

    public interface CorrectionClickListener {
        void onCorrectionClick(String word, int type);// type: 0-->correction, 1-->keyword
    }

    public void setCorrectionListener(CorrectionClickListener listener) {
        this.correctionListener = listener;
    }
}
