/*
 * Screenshot card of the app detail page: a short summary above a horizontal strip of screenshots,
 * with an optional video tile first. Until bind runs, the strip shows a PlaceholderAdapter of four
 * blank tiles; the first bind with screenshot data swaps in a ScreenshotAdapter. That adapter
 * splits the semicolon-separated URL strings into a thumbnail list and a full-size list. Loaded
 * thumbnails are cached by full-size URL, and tapping a tile opens the shared detail screen either
 * in video mode or in screenshot mode, with the full-size list, a start index and that cache.
 * Tapping the card container opens the description.
 */
package app.detail.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.helper.GeometryUtil;
import app.detail.helper.ViewRectUtils;
import app.image.transform.AspectRatioTarget;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.ui.widget.DividerItemDecoration;
import app.update.ThemeManager;
import app.util2.DisplayUtil;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.AppDetailCommonActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.appdetail.component.OneWordView;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.IconPageInfo;
import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ScreenshotHolder extends BaseDetailHolder {

    public RecyclerView screenshotsView;
    public TextView titleView;
    public ImageView iconView;
    public View container;
    public OneWordView oneWordView;
    public String logFrom;
    public HashMap<String, String> logParams;
    /**
     * Same context as the base field context; both come from itemView.
     */
    public Context itemContext;

    public ScreenshotHolder(View itemView, String logFrom, HashMap<String, String> logParams, AppDetails details) {
        super(itemView, details, null);
        this.logFrom = logFrom;
        this.logParams = logParams;
        itemContext = itemView.getContext();
        container = itemView.findViewById(R.id.app_detail_screenshot_container_layout);
        oneWordView = itemView.findViewById(R.id.ditem_one_word_view);
        titleView = itemView.findViewById(R.id.ditem_title);
        iconView = itemView.findViewById(R.id.ditem_title_icon);
        screenshotsView = itemView.findViewById(R.id.ditem_screenshots);
        screenshotsView.setLayoutManager(new LinearLayoutManager(itemContext, RecyclerView.HORIZONTAL,
                false));
        screenshotsView.addItemDecoration(new DividerItemDecoration(2,
                new DividerItemDecoration.ThresholdSpacing(GeometryUtil.dpToPx(itemContext, 5.0F, TypedValue.COMPLEX_UNIT_DIP), 0)));
        // Blank tiles keep the strip's height until real data arrives.
        screenshotsView.setAdapter(new PlaceholderAdapter());
        // This style check reads the holder's details, while bind later reads the style from the
        // model's AppDetails.
        if (isStyleTwo()) {
            titleView.setTextColor(context.getResources().getColor(R.color.white));
            iconView.setImageResource(R.drawable.fx_detail_next_icon);
        } else {
            titleView.setTextColor(ThemeManager.from(context).getAttrColor(R.attr.background_color));
            iconView.setImageDrawable(ThemeManager.from(context).getAttrDrawable(R.attr.screenshot_item_normal));
        }
    }



    @Override
    public void bind(RequestManager requestManager, DetailWrapData model, int position) {
        final AppDetails appDetails = (AppDetails) model.data;
        // With no data or no screenshots, bind returns early: the placeholders stay, and this bind
        // sets no summary and no container click listener.
        if (appDetails == null) {
            return;
        }
        if (appDetails.getScreenshots() == null) {
            return;
        }
        String aWordDetail = appDetails.getaWordDetail();
        // The summary falls back to the full description when the one-word text is null or empty.
        if (TextUtils.isEmpty(aWordDetail)) aWordDetail = appDetails.getDescription();
        // Style here comes from the bound app, not from the holder's details.
        if (appDetails.getStyleType() == 2) {
            container.setBackgroundResource(R.drawable.fx_tcs_feature_bg);
            oneWordView.applyStyle(R.drawable.tcs_comma_100_100, R.drawable.tcs_comma_100_100_1, R.color.C21);
        } else {
            container.setBackgroundResource(R.drawable.fx_tcs_feature_bg_1);
        }
        oneWordView.setText(aWordDetail);

        // The adapter is built only once, so rebinding with another app keeps the first app's
        // screenshots while the summary and click target update.
        if (!(screenshotsView.getAdapter() instanceof ScreenshotAdapter)) {
            ScreenshotAdapter screenshotAdapter = new ScreenshotAdapter(requestManager, appDetails);
            screenshotsView.setAdapter(screenshotAdapter);
        }

        // A new listener is created on each bind and captures this bind's appDetails, so the
        // description opened is for the app bound last.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", AppDetailCommonActivity.TYPE_DESCRIPTION);
                bundle.putParcelable("app_detail_info", appDetails);
                AppDetailCommonActivity.start(itemContext, bundle);
                TrackInfo info = TrackInfoFactory.createFromDetails(appDetails);
                StatisticsManager.getInstance().reportEventWithExtra("10001", "126_0_0_0_3", info.getExtra());
            }
        };
        container.setOnClickListener(clickListener);
    }

    @Override
    public void onRelease() {}

    /**
     * Inner class: it reads the holder's details, logFrom, logParams and itemContext.
     */
    public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotViewHolder> {
        public AppDetails details;
        /**
         * Full-size URLs passed to the viewer; screenshots holds the thumbnails that are shown,
         * with the video snapshot prepended when there is one.
         */
        public ArrayList<String> bigScreenshots;
        public ArrayList<String> screenshots;
        public RequestManager requestManager;
        /**
         * Maps an adapter position to a view type; only position 0 can be type 1, the video tile.
         */
        public SparseIntArray viewTypes = new SparseIntArray();
        /**
         * 1 when a video tile comes first, else 0; subtracting it from a position gives the
         * screenshot index.
         */
        public int videoOffset;
        public HashMap<String, Bitmap> bitmapCache = new HashMap<>();

        public ScreenshotAdapter(RequestManager requestManager, AppDetails appDetails) {
            this.requestManager = requestManager;
            this.details = appDetails;
            // Both strings must be non-null here. split drops trailing empty strings, so "a;b;"
            // gives two entries.
            String[] screenshotsBufferRaw = details.getScreenshots().split(";");
            String[] bigScreenshotsBufferRaw = details.getBigScreenshots().split(";");
            // When there are more thumbnails than full-size URLs, the thumbnail list stands in for
            // both lists. With 4 thumbnails and 3 big URLs, the 4 thumbnails are used for both;
            // with 3 and 4, the 4 big URLs go with 3 thumbnails.
            if (screenshotsBufferRaw.length > bigScreenshotsBufferRaw.length) {
                bigScreenshots = new ArrayList<>(Arrays.asList(screenshotsBufferRaw));
                screenshots = new ArrayList<>(Arrays.asList(screenshotsBufferRaw));
            } else {
                bigScreenshots = new ArrayList<>(Arrays.asList(bigScreenshotsBufferRaw));
                screenshots = new ArrayList<>(Arrays.asList(screenshotsBufferRaw));
            }
            // The video tile is added only outside style 2; isStyleTwo reads the holder's details.
            if (!TextUtils.isEmpty(details.getVideoSnapshot()) && !isStyleTwo()) {
                screenshots.add(0, details.getVideoSnapshot());
                videoOffset = 1;
                viewTypes.put(0, 1);
            }
        }

        @Override
        public ScreenshotViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // View type 1 is the video tile.
            if (viewType == 1) {
                return new ScreenshotViewHolder(inflater.inflate(R.layout.dtl_screenshot_item_vp, parent, false));
            } else {
                View layout = inflater.inflate(R.layout.dtl_screenshot_item, parent, false);
                return new ScreenshotViewHolder(layout);
            }
        }

        @Override
        public void onBindViewHolder(ScreenshotViewHolder holder, final int position) {
            int placeholderResId = R.drawable.mobile_indiapp_ui_background_screenshot_default;
            // The placeholder follows the style of the holder's details.
            if (ScreenshotHolder.this.details.getStyleType() == 2) {
                placeholderResId = R.drawable.header_top_bg;
            }
            // with a video tile, the big screenshot for a position sits one index back
            requestManager.asBitmap()
                    .load(screenshots.get(position))
                    .apply(RequestOptions.placeholderOf(placeholderResId))
                    .into(new AspectRatioTarget(holder.screenshotImage) {
                        @Override
                        public void setResource(Bitmap resource) {
                            super.setResource(resource);
                            // The bitmap is cached under its full-size URL so the viewer can reuse
                            // it. With a video tile, position 0 caches nothing.
                            if (videoOffset == 1) {
                                if (position > 0) {
                                    bitmapCache.put(bigScreenshots.get(position - 1), resource);
                                }
                            } else {
                                bitmapCache.put(bigScreenshots.get(position), resource);
                            }
                        }
                    });
            holder.screenshotImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is passed whichever tile was tapped; the viewer starts at the
                    // index computed below.
                    ArrayList<String> screenshotList = bigScreenshots;
                    Bundle bundle = new Bundle();

                    ImageView imageView = (ImageView) v;
                    Rect rect = ViewRectUtils.getViewRect(itemContext, imageView);
                    // Captures the tile's current rendering for the opening animation, scaled down
                    // to a quarter on each side, so 400x240 becomes 100x60. The drawing cache is
                    // switched off again right after.
                    imageView.setDrawingCacheEnabled(true);
                    Bitmap drawingCacheBitmap = imageView.getDrawingCache();
                    // When getDrawingCache returns null, IconPageInfo gets a null bitmap.
                    if (drawingCacheBitmap != null) {
                        drawingCacheBitmap = Bitmap.createScaledBitmap(drawingCacheBitmap,
                                drawingCacheBitmap.getWidth() / 4, drawingCacheBitmap.getHeight() / 4,
                                false);
                    }
                    imageView.setDrawingCacheEnabled(false);

                    bundle.putParcelable("icon_page_info", new IconPageInfo(rect, drawingCacheBitmap));

                    // With a video tile, position 0 opens video mode and carries the details, the
                    // log source and the log params.
                    if (getItemViewType(position) == 1) {
                        bundle.putInt("key_type", AppDetailCommonActivity.TYPE_VIDEO);
                        bundle.putParcelable("*2Du#%f^o&*OH*NE)$FD", details);
                        bundle.putString("logF", logFrom);
                        bundle.putSerializable("keymap", logParams);
                        AppDetailCommonActivity.start(itemContext, bundle);
                        TrackInfo info = TrackInfoFactory.createFromDetails(details);
                        StatisticsManager.getInstance().reportEventWithExtra("10001", "158_0_0_0_1", info.getExtra());
                    } else {
                        bundle.putInt("key_type", AppDetailCommonActivity.TYPE_SCREENSHOTS);
                        bundle.putStringArrayList("screenshot_list",
                                screenshotList);
                        // Turns the adapter position into a screenshot index: with a video tile,
                        // position 3 opens screenshot 2; without one, position 3 opens screenshot
                        // 3.
                        bundle.putInt("screenshot_list_position",
                                position - videoOffset);

                        // The cache holds only bitmaps loaded so far, so screenshots not yet shown
                        // are missing from it.
                        AppDetailCommonActivity.startWithBitmaps(itemContext, bundle, bitmapCache);
                        TrackInfo info = TrackInfoFactory.createFromDetails(details);
                        StatisticsManager.getInstance().reportEventWithExtra("10001", "126_0_0_0_2", info.getExtra());
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Any position not in viewTypes is type 0.
            return viewTypes.get(position, 0);
        }

        @Override
        public int getItemCount() {
            // screenshots is assigned in both constructor branches.
            return screenshots == null ? 0 : screenshots.size();
        }
    }

    public static class ScreenshotViewHolder extends RecyclerView.ViewHolder {
        public ImageView screenshotImage;

        public ScreenshotViewHolder(View itemView) {
            super(itemView);
            screenshotImage = itemView.findViewById(R.id.screenshot_image);
        }
    }

    /**
     * Inner class because it reads the holder's details to pick the tile color.
     */
    public class PlaceholderAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Always four blank tiles, whatever the data.
            return 4;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            ImageView iv = new ImageView(context);
            // Each tile is screen width divided by 3.5, so about three and a half tiles fill the
            // screen; a 1080px screen gives 308px tiles.
            int bg = R.color.global_white_bg_color;
            if (details.getStyleType() == 2) {
                bg = R.color.C8;
            }
            iv.setBackgroundColor(context.getResources().getColor(bg));
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) ((float)DisplayUtil.getScreenWidth(context) / 3.5f),
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return new ScreenshotViewHolder(iv);
        }
    }
}
