/*
 * Adapter for the specials page list. Each card shows a cover image, an "N APPS" badge and, when
 * the item has one, a featured ("best") app row with a download button. All holders share three
 * static drawables. The first holder creates the badge and card backgrounds, and the first bind
 * creates the placeholder. Each holder is its own click listener. bind stores the item and sets
 * hasBest, and onClick reads both to build tracking extras, then reports and navigates according
 * to which view was clicked.
 */
package app.specials.detail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.list.RecyclerDataAdapter;
import app.storage.prefs.ScreenUtils;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.ui.widget.ScaledDrawable;
import app.util2.AppUtils;
import app.util2.DrawableFactory;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageListData;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.HashMap;

public class SpecialsPageAdapter extends RecyclerDataAdapter<SpecialsPageListData, SpecialsPageItem> {

    public SpecialsPageAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.entry_card_special_page, parent, false);
        return new SpecialsPageHolder(context, itemView, requestManager);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        ((SpecialsPageHolder)holder).bind(items.get(position));
    }

    public static class SpecialsPageHolder extends ViewHolder implements View.OnClickListener {
        public Context context;
        public RequestManager requestManager;
        /**
         * bind sets this flag, and onClick uses it to choose the "hasBest" value and whether to
         * add the install state.
         */
        public boolean hasBest = false;

        public ImageView iconView;
        public View bestContainer;
        public View cardContainer;
        public TextView bestTitleView;
        public TextView bestSizeView;
        public TextView bestRateView;
        public TextView countView;

        public View bestDivider;

        public ImageView bestIcon;

        public DownloadButton bestDownloadButton;

        /**
         * This one map is reused across clicks. onClick clears it first, so entries from an
         * earlier click do not carry over.
         */
        public HashMap<String, String> trackExtra = new HashMap<>();

        /**
         * These static fields are filled on first use and shared by every holder, so every card
         * draws the same drawable instances.
         */
        public static Drawable placeholderIcon;
        public static Drawable countBackground;
        public static Drawable cardBackground;

        public SpecialsPageItem item;

        public SpecialsPageHolder(Context context, View itemView, RequestManager requestManager) {
            super(itemView);
            this.context = context;
            this.requestManager = requestManager;
            iconView = itemView.findViewById(R.id.icon);


            bestContainer = itemView.findViewById(R.id.container_best_detail);
            bestIcon = bestContainer.findViewById(R.id.app_icon);
            bestSizeView = bestContainer.findViewById(R.id.app_size);
            bestTitleView = bestContainer.findViewById(R.id.app_title);
            bestRateView = bestContainer.findViewById(R.id.app_rate);
            bestDownloadButton = bestContainer.findViewById(R.id.app_download);

            bestContainer.findViewById(R.id.action_split_line);

            cardContainer = itemView.findViewById(R.id.content);

            countView = itemView.findViewById(R.id.count);


            if (countBackground == null) {
                // The badge's rounded-corner radius is 25dp (2 × 12.5) converted to pixels, given
                // once for each of the four array slots.
                float radius = ScreenUtils.dp2px(context, 2 * 12.5f);
                countBackground = DrawableFactory.createRoundRectCorners(0xcc000000,
                  new float[]{radius, radius, radius, radius});
            }

            if (cardBackground == null) {
                cardBackground = DrawableFactory.createGradient(Color.TRANSPARENT, 0x99000000);
            }

            // Every card is handed the same static background instances created above.
            cardContainer.setBackgroundDrawable(cardBackground);
            countView.setBackgroundDrawable(countBackground);


            // There are three click targets, and onClick tells them apart by view id: the count
            // badge, the best-app row, and the whole card.
            countView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            bestContainer.setOnClickListener(this);
            bestDivider = cardContainer.findViewById(R.id.divider);
        }

        public void bind(SpecialsPageItem item) {
            this.item = item;

            // The placeholder is created on the first bind, from this holder's resources, by
            // wrapping the cover placeholder in a ScaledDrawable with factor 0.827.
            if (placeholderIcon == null) {
                placeholderIcon = new ScaledDrawable(context.getResources().getDrawable(R.drawable.placeholder_special_page_cover), 0.827f);
            }

            if (!TextUtils.isEmpty(item.icon)) {
                int st = ScreenUtils.getScreenWidth(context);
                // The cover height keeps a 660:278 ratio to the screen width; a 720px screen gives
                // 720 / 660 × 278 ≈ 303.27, stored as 303px.
                float height  = st * 1.0f / 660 * 278;
                ViewGroup.LayoutParams lp =  iconView.getLayoutParams();
                lp.height = (int) height;

                // The cover is cropped to fill the view, and its corners are then rounded by 3dp
                // converted to pixels.
                RequestOptions options = RequestOptions.placeholderOf(placeholderIcon)
                  .centerCrop()
                  .transform(new RoundedCorners(ScreenUtils.dp2px(context, 3f)))
                  .centerCrop();

                requestManager.asDrawable()
                  .apply(options)
                  .load(item.icon)
                  .into(iconView);
            } else {
                iconView.setImageDrawable(placeholderIcon);
            }

            // The best row appears only when haveBest is 1 and an app is present. Otherwise the
            // row and its divider are GONE, so the card collapses to the cover and badge.
            if (item.haveBest == 1 && item.app != null) {
                hasBest = true;
                bestContainer.setVisibility(View.VISIBLE);
                AppDetails appDetail = item.app;

                requestManager.asDrawable()
                  .load(appDetail.getIcon())
                  .apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dp2px(context, 6f)))
                    .placeholder(R.drawable.placeholder_single_app_icon))
                  .into(bestIcon);

                this.bestTitleView.setText(appDetail.getTitle());
                // The size comes from gzInfo when it exists, and otherwise from the app's own
                // size.
                this.bestSizeView.setText(appDetail.getGzInfo() != null ? appDetail.getGzInfo().getSize() : appDetail.getSize());
                // The rate score is halved for display, so a score of 9 shows as "4.5".
                this.bestRateView.setText(String.valueOf(appDetail.getRateScore() / 2.0f));

                // For example, special id 12 with package com.example.app gives
                // "7_9_2_12_com.example.app".
                String tag = "7_9_2_{ID}_{PKGNAME}".replace("{ID}", String.valueOf(item.id))
                    .replace("{PKGNAME}", String.valueOf(item.app.getPackageName()));
                HashMap<String, String> extra = new HashMap<>();
                extra.clear();
                extra.put("hasBest", "1");
                if (hasBest) {
                    extra.put("hasInstalled", AppUtils.isPackageInstalled(context, item.app.getPackageName()) ? "1" : "0");
                }

                // The download button receives the same tag that a click on the best row would
                // report, plus the hasBest and install-state extras.
                bestDownloadButton.bindApp(appDetail, tag, extra);
                bestDivider.setVisibility(View.VISIBLE);
            } else {
                hasBest = false;
                bestContainer.setVisibility(View.GONE);
                bestDivider.setVisibility(View.GONE);
            }

            cardContainer.setVisibility(View.VISIBLE);

            // Unknown size: show a pseudo-random count between 4 and 8
            int itemCount = item.appSize > 0 ? item.appSize : (int) ((System.currentTimeMillis() % 5) + 4);
            countView.setText(itemCount + " APPS");
        }

        /**
         * The extras are rebuilt on each click: "hasBest" is "1" or "0", and "hasInstalled" is
         * added only when hasBest is true. The TrackInfo extras from item.app are merged last, so
         * any keys they share replace the values set above.
         */
        @Override public void onClick(View v) {
            trackExtra.clear();
            trackExtra.put("hasBest",String.valueOf(hasBest ? "1" : "0"));
            String pkg = null;
            if (item.app != null) {
                pkg = item.app.getPackageName();
            }
            if (hasBest) {
                trackExtra.put("hasInstalled", AppUtils.isPackageInstalled(context, pkg) ? "1" : "0");
            }

            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(item.app);
            trackExtra.putAll(trackInfo.getExtra());

            // The badge opens the special with tag 7_9_1_2_{id}, and any other target opens it
            // with 7_9_1_1_{id}. In both cases the app's category is passed only when an app
            // exists, and null otherwise.
            switch(v.getId()) {
                case R.id.count:
                    String tag = "7_9_1_2_{ID}".replace("{ID}", String.valueOf(item.id));
                    StatisticsManager.getInstance()
                        .report("10001", tag, pkg, trackExtra);
                    SpecialDetailsActivity.startBySpecialId(context, item.id, item.app != null ? item.app.getCategory() : null, tag);
                    break;

                case R.id.container_best_detail:
                    tag = "7_9_2_{ID}_{PKGNAME}".replace("{ID}", String.valueOf(item.id))
                      .replace("{PKGNAME}", String.valueOf(pkg));
                    StatisticsManager.getInstance()
                        .report("10001", tag, pkg, trackExtra);
                    // A view set to GONE gets no clicks, and bind shows this row only when an app
                    // is present, so item.app is non-null here. bestContainer and bestIcon are the
                    // views passed to the detail screen's transition.
                    AppDetailActivity.startDetailWithTransition(context, item.app, (ViewGroup) bestContainer, bestIcon, tag);
                    break;
                    
                default:
                    tag = "7_9_1_1_{ID}".replace("{ID}", String.valueOf(item.id));
                    StatisticsManager.getInstance()
                        .report("10001", tag, pkg, trackExtra);
                    SpecialDetailsActivity.startBySpecialId(context, item.id, item.app != null ? item.app.getCategory() : null, tag);
                    break;
            }
        }
    }
}
