/*
 * Runs an endlessly scrolling banner carousel. getCount reports Integer.MAX_VALUE whenever banners
 * exist, and each page position is reduced modulo the list size to pick a real banner.
 * instantiateItem builds each page through createBannerItem, which makes a frame holding a
 * TrackImageView that Glide loads. When a page becomes primary, setPrimaryItem attaches per-banner
 * TrackInfo to its image. setSelected stores currentPage, and that value later picks the template
 * in the three stat builders, for tracking and for the click handler, which reports an event and
 * opens the banner's link through UrlRouter.
 */
package app.home.list;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackImageView;

import java.util.List;

import app.track.base.BaseTrackItem;
import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import app.image.transform.RoundedCornersTransform;
import callback.IntCallback;
import link.router.LinkIntents;
import link.router.UrlRouter;

public class BannerPagerAdapter extends BaseTrackItem implements HomeCallback {
    public Context context;
    public List<DiscoverBanner> banners;
    /**
     * Receives the real banner index on every click. It is set through setObserver and may stay
     * null.
     */
    public IntCallback pageListener;
    /**
     * Holds the last value given to setSelected. It is passed as the type argument of the stat
     * builders, so it selects which template they fill.
     */
    public int currentPage;

    /**
     * Glide request manager used to load every banner picture.
     */
    public RequestManager callback;

    public BannerPagerAdapter(Context context, List<DiscoverBanner> banners, RequestManager callback, TrackInfo trackInfo) {
        super(trackInfo);
        this.context = context;
        this.banners = banners;
        this.callback = callback;
    }


    @Override
    public int getCount() {
        // A non-empty list reports Integer.MAX_VALUE pages so the pager can keep scrolling, and
        // positions are mapped back with modulo. A null or empty list gives 0 pages.
        return (banners == null || banners.isEmpty()) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Maps the virtual page to a real index: with 3 banners, page 10 gives 10 % 3 = 1. An
        // empty list here would make the modulo throw ArithmeticException.
        position = position % banners.size();
        // The inherited position holds the last real index handled, so track info is rebuilt only
        // when the visible banner changes, not on every repeat call for the same page.
        if (position != this.position) {
            this.position = position;
            final DiscoverBanner banner = banners.get(this.position);
            // Looks up the image by R.id.banner, the id createBannerItem gives it. Any other view
            // leaves imageView null and skips tracking.
            View view = object instanceof View ? ((View) object).findViewById(R.id.banner) : null;
            TrackImageView imageView = null;
            if (view instanceof TrackImageView) {
                imageView = (TrackImageView) view;
            }
            if (getTrackInfo() != null && imageView != null) {
                // Per-banner values are written to a clone of the adapter's TrackInfo. Index1 is
                // 1-based, so real index 1 is recorded as 2.
                TrackInfo trackInfo = getTrackInfo().clone();
                trackInfo.setType(1);
                trackInfo.setId(banner.getId());
                trackInfo.setIndex1(position + 1);
                trackInfo.setBatchId(banner.getBatchId());
                trackInfo.setBizType(banner.getBusinessType());
                // FParam is set only when the banner has a link. Supported links use the
                // buildStatParam template and others the id-based one, the same choice the click
                // handler makes.
                if (!TextUtils.isEmpty(banner.newVersionContent)) {
                    if (isSupportedUrl(banner.newVersionContent)) {
                        trackInfo.setFParam(buildStatParam(banner, currentPage));
                    } else {
                        trackInfo.setFParam(buildIdStatParam(banner.id, currentPage));
                    }
                }
                imageView.setTrackInfo(trackInfo);
                imageView.unregisterTrack();
            }
        }
    }

    /**
     * {albumid}/{categoryid} 取自链接中的 id 参数
     */
    public final String buildLogParam(DiscoverBanner discoverBanner, int type, int position) {
        // Uses the link's id query parameter. The "0" default stays when the parameter is missing
        // or parsing throws.
        String albumid = "0";
        try {
            String id = Uri.parse(discoverBanner.newVersionContent).getQueryParameter("id");
            if (id != null) {
                albumid = id;
            }
        } catch (RuntimeException e) {
        }
        String param = null;
        // type is whatever currentPage holds, and each branch fills one template. Type 1 with id 7
        // and specialId 3 gives "55_7_3_4_0". Types 2 and 3 put position + 1 last, so position 0
        // gives "6_4_2_1_1".
        if (type == 1) {
            param = "55_f2_f3_f4_{position}"
                    .replace("f2", String.valueOf(discoverBanner.id))
                    .replace("f3", String.valueOf(discoverBanner.specialId))
                    .replace("f4", "4")
                    .replace("{position}", "0");
        } else if (type == 2) {
            param = "6_4_2_{moduleOrderIndex}_{position}"
                    .replace("{moduleOrderIndex}", "1")
                    .replace("{position}", String.valueOf(position + 1));
        } else if (type == 3) {
            param = "6_5_2_{moduleOrderIndex}_{position} "
                    .replace("{moduleOrderIndex}", "1")
                    .replace("{position}", String.valueOf(position + 1));
        } else if (type == 5) {
            param = "30_8_0_{albumid}_0"
                    .replace("{albumid}", albumid);
        } else if (type == 4) {
            // For type 4 the content type picks the template, and any other content type leaves
            // param null.
            if (DiscoverBanner.CONTENT_TYPE_MUSIC_ALBUM == discoverBanner.getContentType()) {
                param = "6_7_1_{albumid}_0"
                        .replace("{albumid}", albumid);
            } else if (DiscoverBanner.CONTENT_TYPE_RINGTONE == discoverBanner.getContentType()) {
                param = "6_7_5_{albumid}_0"
                        .replace("{albumid}", albumid);
            } else if (DiscoverBanner.CONTENT_TYPE_WALLPAPER == discoverBanner.getContentType()) {
                param = "6_7_4_{categoryid}_0"
                        .replace("{categoryid}", albumid);
            }
        } else if (type == 9) {
            param = "6_7_5_{albumid}_0"
                    .replace("{albumid}", albumid);
        } else if (type == 8) {
            param = "5_9_0_{categoryid}_0"
                    .replace("{categoryid}", albumid);
        }
        // Null for any type not handled above. The click handler skips the report when the result
        // is null or empty.
        return param;
    }


    /**
     * Same dispatch on type as buildLogParam, but it uses no link id or position. Type 1 is filled
     * exactly as there, while the other templates keep their brace tokens and ID suffix as literal
     * text; for example, type 2 gives "6_4_2_1_{position}". The result becomes the FParam and the
     * "logF" extra.
     */
    public final String buildStatParam(DiscoverBanner discoverBanner, int type) {
        String param = null;
        if (type == 1) {
            param = "55_f2_f3_f4_{position}"
                    .replace("f2", String.valueOf(discoverBanner.id))
                    .replace("f3", String.valueOf(discoverBanner.specialId))
                    .replace("f4", "4")
                    .replace("{position}", "0");
        } else if (type == 2) {
            param = "6_4_2_{moduleOrderIndex}_{position}"
                    .replace("{moduleOrderIndex}", "1");
        } else if (type == 3) {
            param = "6_5_2_{moduleOrderIndex}_{position} "
                    .replace("{moduleOrderIndex}", "1");
        } else if (type == 5) {
            param = "30_8_0_{albumid}_ID";
        } else if (type == 4) {
            if (DiscoverBanner.CONTENT_TYPE_MUSIC_ALBUM == discoverBanner.getContentType()) {
                param = "6_7_1_{albumid}_ID";
            } else if (DiscoverBanner.CONTENT_TYPE_RINGTONE == discoverBanner.getContentType()) {
                param = "6_7_5_0_ID";
            } else if (DiscoverBanner.CONTENT_TYPE_WALLPAPER == discoverBanner.getContentType()) {
                param = "6_7_4_{categoryid}_ID";
            }
        } else if (type == 9) {
            param = "13_8_0_0_ID";
        } else if (type == 8) {
            param = "5_9_0_{categoryid}_ID";
        }
        return param;
    }

    /**
     * Template for banners whose link isSupportedUrl rejects. Id 88 with fType 2 yields
     * "115_88_1_2_0", and the middle field is always 1.
     */
    public final String buildIdStatParam(long id, int fType) {
        return "115_{入口ID}_{位置}_{资源模块}_0"
                .replace("{入口ID}", String.valueOf(id))
                .replace("{位置}", "1")
                .replace("{资源模块}", String.valueOf(fType));
    }

    @Override
    public void setObserver(IntCallback observer) {
        this.pageListener = observer;
    }

    @Override
    public int getRealCount() {
        // Number of real banners, unlike getCount's virtual page count.
        return banners != null ? banners.size() : 0;
    }

    @Override
    public void setSelected(int position) {
        currentPage = position;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by the view itself, since instantiateItem returns the view it added.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createBannerItem(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final View createBannerItem(final int index) {
        // Same modulo mapping as setPrimaryItem, where index is the virtual page number.
        final int position = index % banners.size();
        final DiscoverBanner banner = banners.get(position);
        // Returns null without building anything when the banner or the context is missing.
        if (banner == null || context == null) {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(context);
        // The image fills the page, inset by 12dp on each side.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = DisplayUtil.dp2px(context, 12F);
        layoutParams.rightMargin = DisplayUtil.dp2px(context, 12F);
        ImageView bannerView = new TrackImageView(context);
        bannerView.setLayoutParams(layoutParams);
        bannerView.setId(R.id.banner);
        frameLayout.addView(bannerView);
        try {
            bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (NoSuchFieldError e) {

        }
        // Glide loads the banner picture, showing ic_default_banner while it loads, with corners
        // rounded by 5dp.
        callback.asDrawable().load(banners.get(position).picture).apply(RequestOptions.placeholderOf(R.drawable.ic_default_banner).transform(new RoundedCornersTransform(context, DisplayUtil.dp2px(context, 5f)))).into(bannerView);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageListener != null) {
                    // The observer gets the real index, not the virtual page.
                    pageListener.onResult(position);
                }
                if (banner != null && banner.newVersionContent != null) {
                    // A supported link is reported first and then opened, with the picture and the
                    // buildStatParam value as extras. Any other link opens plain and reports the
                    // id-based param afterwards. Both report under event "10001" only when the
                    // built param is non-empty.
                    if (isSupportedUrl(banner.newVersionContent)) {
                        String param = buildLogParam(banner, currentPage, position);
                        if (!TextUtils.isEmpty(param)) {
                            StatisticsManager.getInstance().reportEvent("10001", param);
                        }
                        Bundle extras = new Bundle();
                        extras.putString("picture", banner.picture);
                        extras.putString("logF", buildStatParam(banner, currentPage));
                        UrlRouter.openUrlWithExtras(context, banner.newVersionContent, extras);
                    } else {
                        UrlRouter.openUrl(context, banner.newVersionContent);
                        String param = buildIdStatParam(banner.id, currentPage);
                        if (!TextUtils.isEmpty(param)) {
                            StatisticsManager.getInstance().reportEvent("10001", param);
                        }
                    }
                }
            }
        });
        return frameLayout;
    }

    public final boolean isSupportedUrl(String url) {
        // A link counts as supported when any of the four LinkIntents checks accepts it. This
        // decides both the tracking template and how the link is opened.
        return LinkIntents.isDetailLink(url) || LinkIntents.isMusicListLink(url) || LinkIntents.isRingtoneListLink(url) || LinkIntents.isWallpaperListLink(url);
    }
}
