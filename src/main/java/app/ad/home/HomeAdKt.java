package app.ad.home;

import app.ad.popup.AdAppConverter;
import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.sdk.setup.RemoteConfig;

import com.prinerel.ad.remoteconfig.AdRemoteConfig;
import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.bean.HomeDataItem;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class HomeAdKt {
    /**
     * Maps a home item type to its ad slot: 1 old topic, 52 new topic, 100 big card, 101 feed. Any
     * other type returns null.
     */
    public static final String homeAdSlotForType(int type) {
        if (type == 1) {
            return "home_page_old_topic_ads";
        }
        if (type == 52) {
            return "home_page_new_topic_ads";
        }
        if (type == 100) {
            return "home_page_bigcard_ads";
        }
        if (type != 101) {
            return null;
        }
        return "home_page_feed_ads";
    }

    /**
     * Uses two passes. The first fills ads into topic and feed items, and the second adds big-card
     * items. pageList collects every fetched ad and is passed to each later fetch, so item order
     * affects what each fetch is given. list must be mutable and pageList non-null.
     */
    public static final void fillHomeItemAds(List<HomeDataItem> list, List<AppDetails> pageList) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                HomeDataItem homeDataItem = list.get(i);
                if (homeDataItem.special != null) {
                    int type = homeDataItem.type;
                    String adSlot = null;
                    // Type 100 is skipped here. It is handled once, in the second pass.
                    if (type != 100) {
                        if (type == 1) {
                            adSlot = "home_page_old_topic_ads";
                        } else if (type == 52) {
                            adSlot = "home_page_new_topic_ads";
                        } else if (type == 101) {
                            adSlot = "home_page_feed_ads";
                        }
                        if (adSlot != null) {
                            AdRemoteConfig config = AdRemoteConfigManager.INSTANCE.getConfig(adSlot);
                            if (config != null) {
                                // Only the number of configured positions for page 0 is used, as
                                // the ad count to request.
                                List<Integer> items = config.getItems(0);
                                if (items != null) {
                                    String appType = AdAppConverter.typeName(homeDataItem.special.getAppType());
                                    List<AppDetails> fetchAds = AdLoader.fetchAds(adSlot, appType, homeDataItem.special.getAppCategory(), items.size(), pageList);
                                    pageList.addAll(fetchAds);
                                    int itemType = homeDataItem.type;
                                    // For topic items (1, 52), ads replace apps. For feed items
                                    // (101), ads are inserted. applyBatchId runs before placement
                                    // in both branches.
                                    if (itemType == 1 || itemType == 52) {
                                        AdListUtils.applyBatchId(homeDataItem.special.getApps(), fetchAds);
                                        AdListUtils.replaceAds(adSlot, homeDataItem.special.getApps(), fetchAds, 0);
                                    } else if (itemType == 101) {
                                        AdListUtils.applyBatchId(homeDataItem.special.getApps(), fetchAds);
                                        AdListUtils.insertAds(adSlot, homeDataItem.special.getApps(), fetchAds, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only the first type-100 item is used. Its special supplies the app type and category
            // for the big-card fetch and must be non-null.
            int count = list.size();
            int bigCardIndex = 0;
            while (true) {
                if (bigCardIndex >= count) {
                    bigCardIndex = -1;
                    break;
                } else if (100 == list.get(bigCardIndex).type) {
                    break;
                } else {
                    bigCardIndex++;
                }
            }
            if (bigCardIndex != -1) {
                String homeAdSlotForType = homeAdSlotForType(100);
                if (homeAdSlotForType != null) {
                    AdRemoteConfig bigCardConfig = AdRemoteConfigManager.INSTANCE.getConfig(homeAdSlotForType);
                    if (bigCardConfig != null) {
                        List<Integer> bigCardItems = bigCardConfig.getItems(0);
                        if (bigCardItems != null) {
                            HomeDataItem bigCard = list.get(bigCardIndex);
                            String bigCardAppType = AdAppConverter.typeName(bigCard.special.getAppType());
                            List<AppDetails> bigCardAds = AdLoader.fetchAds(homeAdSlotForType, bigCardAppType, bigCard.special.getAppCategory(), bigCardItems.size(), pageList);
                            // Each ad becomes a new type-100 item inserted into list, not into the
                            // existing big card.
                            addAdItems(homeAdSlotForType, list, bigCardAds);
                            pageList.addAll(bigCardAds);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Each ad is wrapped in its own type-100 item holding that single app. The picture falls back
     * to the ad icon when show_url is null or empty.
     */
    public static final void addAdItems(String adSlot, List<HomeDataItem> list, List<? extends AppDetails> ads) {
        ArrayList arrayList = new ArrayList();
        for (AppDetails appDetails : ads) {
            HomeDataItem homeDataItem = new HomeDataItem(100);
            homeDataItem.special = new AppSpecial();
            homeDataItem.special.setApps(CollectionsKt.listOf(appDetails));
            homeDataItem.special.setHotFeaturedPicUrl(appDetails.show_url);
            CharSequence hotFeaturedPicUrl = homeDataItem.special.getHotFeaturedPicUrl();
            boolean missingPicUrl = true;
            if (hotFeaturedPicUrl != null && hotFeaturedPicUrl.length() != 0) {
                missingPicUrl = false;
            }
            if (missingPicUrl) {
                homeDataItem.special.setHotFeaturedPicUrl(appDetails.getIcon());
            }
            arrayList.add(homeDataItem);
        }
        AdListUtils.insertAds(adSlot, list, arrayList, 0);
    }

    /**
     * Does nothing for a null or empty list. The ad count comes from the slot's config value for
     * page 0. New banners take the first banner's batch id, or an empty id when there is none.
     */
    public static final void loadTopBannerAds(List<DiscoverBanner> list) {
        if (list != null && !list.isEmpty()) {
            List<AppDetails> fetchAds = AdLoader.fetchAds("home_page_top_banner", "", "", AdRemoteConfigManager.INSTANCE.getConfigValue("home_page_top_banner", 0), new ArrayList());
            ArrayList<DiscoverBanner> arrayList = new ArrayList<>();
            for (AppDetails details : fetchAds) {
                arrayList.add(AdAppConverter.toDiscoverBanner(details));
            }
            DiscoverBanner firstBanner = CollectionsKt.getOrNull(list, 0);
            String batchIdValue = "";
            if (firstBanner != null) {
                String batchId = firstBanner.getBatchId();
                if (batchId != null) {
                    batchIdValue = batchId;
                }
            }
            for (DiscoverBanner banner : arrayList) {
                banner.setBatchId(batchIdValue);
            }
            AdListUtils.insertAds("home_page_top_banner", list, arrayList, 0);
        }
    }

    /**
     * Wraps all given ads in one item of the given type, titled with the remote ad title.
     */
    public static final HomeDataItem buildSpecialItem(List<? extends AppDetails> list, int type) {
        AppSpecial appSpecial = new AppSpecial();
        appSpecial.setApps((List) list);
        appSpecial.setTitle(RemoteConfig.getAdTitle());
        HomeDataItem homeDataItem = new HomeDataItem(type);
        homeDataItem.special = appSpecial;
        return homeDataItem;
    }

    /**
     * The two slots are handled independently. A slot adds nothing when its config is missing, it
     * has no positions for this page, or no ads are fetched. Big-card ads always form a type -1
     * item. Carousel ads use -1 for a single ad and -2 for more.
     */
    public static final void addBigcardAndCarouselAds(List<HomeDataItem> list, int page, int offset) {
        AdRemoteConfig config = AdRemoteConfigManager.INSTANCE.getConfig("home_page_bigcard_ads");
        if (config != null) {
            List<Integer> items = config.getItems(page);
            if (!(items == null || items.isEmpty())) {
                List<AppDetails> fetchAds = AdLoader.fetchAds("home_page_bigcard_ads", "", items.size(), new ArrayList());
                if (!fetchAds.isEmpty()) {
                    AdListUtils.insertAds("home_page_bigcard_ads", list, CollectionsKt.listOf(buildSpecialItem(fetchAds, -1)), page, offset, true);
                }
            }
        }
        AdRemoteConfig carouselConfig = AdRemoteConfigManager.INSTANCE.getConfig("home_page_carousel_ads");
        if (carouselConfig != null) {
            List<Integer> carouselItems = carouselConfig.getItems(page);
            if (!(carouselItems == null || carouselItems.isEmpty())) {
                List<AppDetails> carouselAds = AdLoader.fetchAds("home_page_carousel_ads", "", carouselItems.size(), new ArrayList());
                if (!carouselAds.isEmpty()) {
                    AdListUtils.insertAds("home_page_carousel_ads", list, CollectionsKt.listOf(carouselAds.size() == 1 ? buildSpecialItem(carouselAds, -1) : buildSpecialItem(carouselAds, -2)), page, offset, true);
                }
            }
        }
    }
}
