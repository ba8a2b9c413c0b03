/*
 * Drives a banner carousel of DiscoverBanner items on top of BasePagerAdapter. Each picture is
 * loaded with rounded corners, and taps are routed to detail pages, deep links or URLs. Pager
 * positions are reduced modulo the banner count before every lookup. The type given at
 * construction selects which statistics template is filled for clicks, page tracking and the
 * extras passed on navigation. setPrimaryItem attaches per-banner tracking data to the current
 * page, while onItemClick logs a click stat and then picks a navigation path; both draw on
 * buildPositionStat and buildEntranceStat.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.ad.popup.AdAppConverter;
import app.image.transform.RoundedCornersTransform;
import app.storage.prefs.ScreenUtils;
import app.stat2.StatisticsManager;
import app.track.TrackHelper;
import app.util2.AppUtils;
import app.util2.DrawableHelper;
import app.util2.ListUtils;
import app.util2.NetworkUtils;

import com.prinerel.ad.remoteconfig.AdRemoteConfig;
import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackReletiveLayout;

import link.router.LinkIntents;
import link.router.UrlRouter;

import java.util.List;

public class BannerAdapter extends BasePagerAdapter<DiscoverBanner> implements BasePagerAdapter.OnItemClickListener2<DiscoverBanner> {

    private Context context;

    /**
     * Own reference to the items so lookups can use banners.size(); setItems updates it together
     * with the base class.
     */
    private List<DiscoverBanner> banners;

    private com.bumptech.glide.RequestManager glideManager;

    /**
     * Selects the stat templates; types 1, 2, 3, 4, 5, 8 and 9 have their own templates, and any
     * other value falls through to the defaults.
     */
    private int type;

    /**
     * Last banner index handled by setPrimaryItem. It starts at -1 so the first page is always
     * processed, and repeated calls for the same index are skipped.
     */
    private int lastPosition = -1;

    public BannerAdapter(Context context, com.bumptech.glide.RequestManager glideManager, int type, TrackInfo trackInfo) {
        super(context, trackInfo);
        this.context = context;
        this.glideManager = glideManager;
        this.type = type;
        // Registers itself so taps arrive in onItemClick.
        setOnItemClickListener(this);
    }

    @Override
    public void setItems(List<DiscoverBanner> items) {
        this.banners = items;
        super.setItems(items);
    }

    @Override
    public View createView(int pos, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_banner, container, false);
        // scale comes from the base class; when positive, it fixes the item height in pixels,
        // otherwise the height from the XML stays.
        if (scale > 0) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)scale));
        }

        return view;
    }

    @Override
    public void bindView(View view, DiscoverBanner item, int position) {
        // Reduces the pager position to a list index; for example, position 7 with 3 banners gives
        // index 1. The banner is re-read by that index rather than taken from the item argument.
        int index = position % banners.size();
        ImageView imageView = view.findViewById(R.id.iv_banner);
        DiscoverBanner bannerItem = banners.get(index);
        if (null != bannerItem) {
            // A fresh target for each bind; its setResource drops drawables whose bitmap is gone.
            BannerImageTarget target = new BannerImageTarget(imageView);
            imageView.setVisibility(View.VISIBLE);
            // The placeholder goes in first, so a banner without a picture, or one still loading,
            // does not keep showing the image from an earlier bind.
            DrawableHelper.setImageWithFallback(imageView, R.drawable.placeholder_banner, 0);
            // Corners are rounded by 5 dp converted to pixels.
            if(!TextUtils.isEmpty(bannerItem.picture)) {
                glideManager.asDrawable().load(bannerItem.picture)
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.placeholder_banner)
                                .transform(new RoundedCornersTransform(context,
                                        ScreenUtils.dp2px(context, 5))))
                        .into(target);
            }
        }
    }

    @Override
    public void onItemClick(View v, int pos, DiscoverBanner item) {
        // Index within the list; types 2 and 3 use it, made one-based, as the position field of
        // the click stat.
        int realPosition = pos % banners.size();
        if (null == item) {
            return;
        }

        String clickStat = buildClickStat(item, type, realPosition);
        if (item.getAdInfo() != null) {
            clickStat = TrackHelper.appendAdPluginType(clickStat, item.getAdInfo());
        }
        // buildClickStat returns null for types without a template, so nothing is logged for them.
        if (!TextUtils.isEmpty(clickStat)) {
            StatisticsManager.getInstance().logEvent("10001", clickStat);
        }

        // Banners with third-party content need a network connection; without one, a toast is
        // shown. In both cases the method returns before any of the navigation below.
        if(!TextUtils.isEmpty(item.getThird_content())){
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.network_error_toast_string, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Uri uri = Uri.parse(item.getThird_content());
                uri.getQueryParameter("placement");
            } catch (Exception ignored) {
            }
            return;
        }

        // Extras handed to deep links and special-scheme URLs; logF carries the position stat.
        Bundle bundle = new Bundle();
        bundle.putString("picture", item.picture);
        bundle.putString("logF", buildPositionStat(item, type));
        bundle.putBoolean(AppDetailActivity.INTENT_IMMEDIATE_DOWN_LOAD, item.isDownloadImediately);

        // Ad banners follow the remote config's action: 1 opens the detail page by source, and 2
        // opens it and reports the click to the ad helper. Any other action, or a missing config,
        // does nothing.
        if (item.getAdInfo() != null) {
            AdRemoteConfig config = AdRemoteConfigManager.INSTANCE.getConfig("home_page_top_banner");
            if (null != config) {
                int adAction = config.getAction();
                AppDetails appDetails = AdAppConverter.toAppDetails(item.getAdInfo(), "");
                if (adAction == 1) {
                    AppDetailActivity.startDetailBySource(context, appDetails, clickStat);
                } else if (adAction == 2) {
                    AppDetailActivity.startDetail(context, appDetails, true, clickStat);
                    appDetails.getAdStaticsHelper().handleClick(v, appDetails.getAdPluginInfo(), null);
                }
            }
        } else {
            // The deep link is used only when both package name and deep link are set and the
            // package is installed; otherwise newVersionContent decides the route.
            if (!TextUtils.isEmpty(item.packageName)
                    && !TextUtils.isEmpty(item.deeplink)
                    && AppUtils.isPackageInstalled(context, item.packageName)) {
                LinkIntents.openLinkWithPackage(context, item.deeplink, item.packageName, bundle);
            } else if (isSpecialScheme(item.newVersionContent)) {
                UrlRouter.openUrlWithExtras(context, item.newVersionContent, bundle);
            } else {
                // Plain URLs open without extras and log an entrance stat instead.
                UrlRouter.openUrl(context, item.newVersionContent);

                String entranceStat = buildEntranceStat(item.id, type);
                if (!TextUtils.isEmpty(entranceStat)) {
                    StatisticsManager.getInstance().logEvent("10001", entranceStat);
                }
            }
        }
    }

    /**
     * True for detail, music list, ringtone list or wallpaper list links, as judged by
     * LinkIntents.
     */
    private boolean isSpecialScheme(String content) {
        return LinkIntents.isDetailLink(content) || LinkIntents.isMusicListLink(content)
                || LinkIntents.isRingtoneListLink(content) || LinkIntents.isWallpaperListLink(content);
    }

    // Attaches tracking info to the banner page each time the current page changes.
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Returns early on an empty list; without this, the modulo below would divide by zero.
        if (ListUtils.isListEmpty(banners)) {
            return;
        }

        int index = position % banners.size();
        if (index != lastPosition) {
            lastPosition = index;
            DiscoverBanner bannerItem = banners.get(index);
            // Looks up the page view by banner index among the container's children.
            View view = container.getChildAt(index);
            TrackReletiveLayout trackView = null;
            if (view instanceof TrackReletiveLayout) {
                trackView = (TrackReletiveLayout) view;
            }

            if (null != trackInfo && null != trackView) {
                // Works on a clone so the shared trackInfo stays unchanged between pages; index1
                // is one-based, so index 0 is stored as 1.
                TrackInfo trackInfoTmp = trackInfo.clone();
                trackInfoTmp.setType(1);
                trackInfoTmp.setId(bannerItem.getId());
                trackInfoTmp.setIndex1(index + 1);
                trackInfoTmp.setBatchId(bannerItem.getBatchId());
                trackInfoTmp.setBizType(bannerItem.getBusinessType());
                trackInfoTmp.setPackageName(bannerItem.packageName);
                // FParam takes the position stat for special schemes and the entrance stat
                // otherwise; for ad banners, the block below overwrites either choice with the
                // position stat.
                if (!TextUtils.isEmpty(bannerItem.newVersionContent)) {
                    if (isSpecialScheme(bannerItem.newVersionContent)) {
                        String logF = buildPositionStat(bannerItem, type);
                        trackInfoTmp.setFParam(TrackHelper.appendAdPluginType(logF, bannerItem.getAdInfo()));
                    } else {
                        String logF = buildEntranceStat(bannerItem.id, type);
                        trackInfoTmp.setFParam(TrackHelper.appendAdPluginType(logF, bannerItem.getAdInfo()));
                    }
                }
                if (bannerItem.getAdInfo() != null) {
                    String adFParam = buildPositionStat(bannerItem, type);
                    trackInfoTmp.setFParam(TrackHelper.appendAdPluginType(adFParam, bannerItem.getAdInfo()));
                }
                trackView.setTrackInfo(trackInfoTmp);
                trackView.unregisterTrack();
            }

            if (bannerItem.getAdInfo() != null) {
                // Ad banners also register their page view with the banner's ad statistics helper.
                bannerItem.getAdStaticsHelper().registerView(view, bannerItem.getAdInfo());
            }
        }
    }

    /**
     * Picks a template by type and passes it through TrackHelper.appendAdPluginType. For type 1
     * with id 12 and specialId 34, the template becomes 55_12_34_4_0 before the append; for types
     * 2 and 3, only {moduleOrderIndex} is filled here.
     */
    private String buildPositionStat(DiscoverBanner bannerItem, int type) {
        long tabId = bannerItem.id;
        long subjectId = bannerItem.specialId;
        if (type == 1) {
            String urlF = "55_f2_f3_f4_{position}"
                    .replace("f2", String.valueOf(tabId))
                    .replace("f3", String.valueOf(subjectId))
                    .replace("f4", "4")
                    .replace("{position}", "0");
            return TrackHelper.appendAdPluginType(urlF, bannerItem.getAdInfo());
        } else if (type == 2) {
            String urlF = "6_4_2_{moduleOrderIndex}_{position}";
            urlF = urlF.replace("{moduleOrderIndex}", "1");
            return TrackHelper.appendAdPluginType(urlF, bannerItem.getAdInfo());
        } else if (type == 3) {
            String urlF = "6_5_2_{moduleOrderIndex}_{position} ";
            urlF = urlF.replace("{moduleOrderIndex}", "1");
            return TrackHelper.appendAdPluginType(urlF, bannerItem.getAdInfo());
        } else if (type == 5) {
            String urlF = "30_8_0_{albumid}_ID";
            return TrackHelper.appendAdPluginType(urlF, bannerItem.getAdInfo());
        } else if (type == 4) {
            String versionUrl = null;
            // For type 4 the template depends on the content type; any other content type leaves
            // it null. Unknown banner types also pass null to appendAdPluginType.
            if (DiscoverBanner.CONTENT_TYPE_MUSIC_ALBUM == bannerItem.getContentType()) {
                versionUrl = "6_7_1_{albumid}_ID";
            } else if (DiscoverBanner.CONTENT_TYPE_RINGTONE == bannerItem.getContentType()) {
                versionUrl = "6_7_5_0_ID";
            } else if (DiscoverBanner.CONTENT_TYPE_WALLPAPER == bannerItem.getContentType()) {
                versionUrl = "6_7_4_{categoryid}_ID";
            }
            return TrackHelper.appendAdPluginType(versionUrl, bannerItem.getAdInfo());
        } else if (type == 9) {
            String urlF = "13_8_0_0_ID";
            return TrackHelper.appendAdPluginType(urlF, bannerItem.getAdInfo());
        } else if (type == 8) {
            String urlF = "5_9_0_{categoryid}_ID";
            return TrackHelper.appendAdPluginType(urlF, bannerItem.getAdInfo());
        }

        return TrackHelper.appendAdPluginType(null, bannerItem.getAdInfo());
    }

    /**
     * Fills the three braced placeholders with the tab id, a fixed 1 and the type; tab id 7 with
     * type 2 gives 115_7_1_2_0.
     */
    private String buildEntranceStat(long tabId, int type) {
        return "115_{入口ID}_{位置}_{资源模块}_0"
                .replace("{入口ID}", String.valueOf(tabId))
                .replace("{位置}", "1")
                .replace("{资源模块}", String.valueOf(type));
    }

    private String buildClickStat(DiscoverBanner bannerItem, int type, int position) {
        // albumid defaults to "0" and is replaced by the id query parameter of newVersionContent
        // when present. Runtime errors from a null or opaque string are caught and keep the
        // default.
        String albumid = "0";
        try {
            Uri uri = Uri.parse(bannerItem.newVersionContent);
            String id = uri.getQueryParameter("id");
            if (id != null) {
                albumid = id;
            }
        } catch (RuntimeException e) {
        }
        if (type == 1) {
            return "55_f2_f3_f4_{position}"
                    .replace("f2", String.valueOf(bannerItem.id))
                    .replace("f3", String.valueOf(bannerItem.specialId))
                    .replace("f4", "4")
                    .replace("{position}", "0");
        } else if (type == 2) {
            // The position is the list index made one-based, so index 2 gives 6_4_2_1_3.
            String urlF = "6_4_2_{moduleOrderIndex}_{position}";
            urlF = urlF.replace("{moduleOrderIndex}", "1");
            urlF = urlF.replace("{position}", String.valueOf(position + 1));
            return urlF;
        } else if (type == 3) {
            String urlF = "6_5_2_{moduleOrderIndex}_{position} ";
            urlF = urlF.replace("{moduleOrderIndex}", "1");
            urlF = urlF.replace("{position}", String.valueOf(position + 1));
            return urlF;
        } else if (type == 5) {
            // A newVersionContent carrying id=88 gives 30_8_0_88_0.
            String urlF = "30_8_0_{albumid}_0";
            urlF = urlF.replace("{albumid}", albumid);
            return urlF;
        } else if (type == 4) {
            String urlF = null;
            if (DiscoverBanner.CONTENT_TYPE_MUSIC_ALBUM == bannerItem.getContentType()) {
                urlF = "6_7_1_{albumid}_0";
                urlF = urlF.replace("{albumid}", albumid);
            } else if (DiscoverBanner.CONTENT_TYPE_RINGTONE == bannerItem.getContentType()) {
                urlF = "6_7_5_{albumid}_0";
                urlF = urlF.replace("{albumid}", albumid);
            } else if (DiscoverBanner.CONTENT_TYPE_WALLPAPER == bannerItem.getContentType()) {
                urlF = "6_7_4_{categoryid}_0";
                urlF = urlF.replace("{categoryid}", albumid);
            }
            return urlF;
        } else if (type == 9) {
            String urlF = "6_7_5_{albumid}_0";
            urlF = urlF.replace("{albumid}", albumid);
            return urlF;
        } else if (type == 8) {
            String urlF = "5_9_0_{categoryid}_0";
            urlF = urlF.replace("{categoryid}", albumid);
            return urlF;
        }

        // Types without a template return null, which onItemClick treats as no stat to log.
        return null;
    }

    // Skips drawables whose bitmap has already been released.
    private static class BannerImageTarget extends com.bumptech.glide.request.target.DrawableImageViewTarget {

        BannerImageTarget(ImageView view) {
            super(view);
        }

        /**
         * A null drawable is ignored, so the view keeps what it showed before, such as the
         * placeholder. Drawables that are not BitmapDrawable are passed straight to the base
         * class.
         */
        @Override
        public void setResource(Drawable drawable) {
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (null == bitmap || bitmap.isRecycled()) {
                        return;
                    }
                }
                super.setResource(drawable);
            }
        }

    }

}
