/*
 * Builds and orders the cards of an app detail page, and acts as the callback for every request it
 * sends. requestPackageInfo fetches the app's details. A successful reply replaces appDetails,
 * adds the beta, topic, OBB, header and footer cards, starts the business-card pick, sorts once
 * and then calls refreshCards, which clears loadedApps and fires the related, recommended and ad
 * loads. Those replies can arrive in any order, and each goes through insertCard, which re-sorts
 * the list, keeps two ad cards apart and refreshes the view. Each card's sort key comes from the
 * CardOrder a subclass assigns to order.
 */
package c.m.a.d.detail;

import android.text.TextUtils;

import app.ad.popup.AdCallback;
import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.appdetail.AppDetailAdapter;
import app.appdetail.AppDetailFragment;
import app.detail.request.AppListRequest;
import app.detail.request.DetailAppListRequest;
import app.db.BusinessAdImpressionDao;
import app.net.BaseRequest;
import app.net.HttpClientProvider;
import app.net.request.AppDetailRequest;
import app.net.request.RelatedAppsRequest;
import app.sdk.setup.RemoteConfig;
import app.util2.AppInstallHelper;
import app.util2.ListUtils;
import app.util2.SystemUtils;
import app.util2.ThreadPools;

import com.prinerel.ad.remoteconfig.AdRemoteConfig;
import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.mobile.indiapp.appdetail.bean.CardOrder;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.appdetail.bean.PackageBeta;
import com.mobile.indiapp.bean.AppDetailBean;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.bean.local.BusinessAppAdImpressionRecord;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class DetailCardBase implements BaseRequest.Callback {
    /**
     * Holds every related or recommended app and every fetched ad from the current refresh. It is
     * handed to AdLoader.fetchAds on each list reply and emptied at the start of refreshCards.
     */
    public List<AppDetails> loadedApps = new ArrayList<>();
    public AppDetailFragment host;
    public AppDetailAdapter cardAdapter;
    public AppDetails appDetails;

    /**
     * Left unset by this constructor; each subclass constructor assigns it, and the card adders
     * dereference it for their sort keys.
     */
    public CardOrder order;

    /**
     * Static bridge that lets the anonymous ad callbacks reach addConfiguredCard on this card set.
     */
    public static void addCardFor(DetailCardBase card, int cardStyle, Object object, String extra) {
        card.addConfiguredCard(cardStyle, object, extra);
    }

    public DetailCardBase(AppDetailFragment host,
                          AppDetailAdapter cardAdapter,
                          AppDetails details) {
        this.host = host;
        this.cardAdapter = cardAdapter;
        this.appDetails = details;
    }

    /**
     * Insert corresponding data card
     */
    public final <T> void addConfiguredCard(int cardStyle, T object, String adPosition) {
        DetailWrapData<T> data = new DetailWrapData<>(cardStyle, object);
        //Find the location of the card
        int order = 1;
        AdRemoteConfig adRemoteConfig =
                AdRemoteConfigManager.INSTANCE.getConfig(adPosition);
        if (adRemoteConfig != null) {
            List<Integer> items = adRemoteConfig.getItems(0);
            if (items != null && !items.isEmpty()) {
                // The key is (first configured slot + 1) * 10 + 1. With no config or an empty slot
                // list it is 1 * 10 + 1 = 11; with slots [2, 6] it is 3 * 10 + 1 = 31.
                order = items.get(0) + 1;
            }
        }

        data.order = order * 10 + 1;
        // insertCard finds ad cards by this value, so it must be the same position literal the
        // caller passed.
        data.extra = adPosition;
        insertCard(data);
    }

    /**
     * Counts the slots in the first item list configured for "app_detail_page_ads", or 0 without a
     * config or list. fetchAds receives this count on every list reply.
     */
    public final int getAdConfigCount() {
        AdRemoteConfig adRemoteConfig =
                AdRemoteConfigManager.INSTANCE.getConfig("app_detail_page_ads");
        int adConfigCount = 0;
        if (adRemoteConfig != null) {
            List<Integer> items = adRemoteConfig.getItems(0);
            if (items != null) {
                adConfigCount = items.size();
            }
        }

        return adConfigCount;
    }

    /**
     * A null beta info adds nothing. The card goes in through addData without a sort, so the
     * sortAndNotify at the end of the detail reply places it.
     */
    public void addBetaCard(PackageBeta betaInfo) {
        if (betaInfo != null) {
            betaInfo.packageName = appDetails.getPackageName();
            // The publish id is copied only when it is non-empty and all digits: "12345" becomes
            // 12345L, while "12a" leaves publishId unset.
            if (!TextUtils.isEmpty(appDetails.getPublishId())
                    && TextUtils.isDigitsOnly(appDetails.getPublishId())) {
                betaInfo.publishId = Long.valueOf(appDetails.getPublishId());
            }

            DetailWrapData<PackageBeta> betaData
                    = new DetailWrapData<>(9, betaInfo);
            betaData.order = order.beta;
            cardAdapter.addData(betaData);
        }
    }

    public void addBusinessCards(AppDetailBean data) {
        // Needs a live activity, a reply body and current details; otherwise no business card is
        // tried.
        if (host.getActivity() != null && data != null && appDetails != null) {
            final List<AppDetails> businessApps = data.getBusinessApp();
            if (businessApps != null && businessApps.size() != 0) {
                // Sorts by descending ad weight, so weights 5, 9, 1 become 9, 5, 1 before the
                // pick.
                Collections.sort(businessApps, new Comparator<AppDetails>() {
                    @Override
                    public int compare(AppDetails appDetails1, AppDetails appDetails2) {
                        if (appDetails1.getAdWeight() > appDetails2.getAdWeight()) {
                            return -1;
                        } else if (appDetails1.getAdWeight() < appDetails2.getAdWeight()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                Iterator<AppDetails> iterator = businessApps.iterator();
                while (iterator.hasNext()) {
                    AppDetails details = iterator.next();
                    // Drops the candidate that is this very app. When this app has an extra file
                    // id, the condition holds for every candidate, so the list empties and no card
                    // is added.
                    if (appDetails.getPackageName().equals(details.getPackageName())
                            || !TextUtils.isEmpty(appDetails.getExtraFileId())) {
                        iterator.remove();
                        continue;
                    }

                    // Already installed packages are dropped too.
                    if (AppInstallHelper.isPackageInstalled(NineAppsApplication.getAppContext(),
                            details.getPackageName())) {
                        iterator.remove();
                    }
                }

                if (ListUtils.isListEmpty(businessApps)) {
                    return;
                }
                //Pick the business app to show on a worker thread, then add its card on the main thread
                ThreadPools.cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The DAO query runs on the worker thread. A null result means no business
                        // card.
                        final AppDetails details = BusinessAdImpressionDao.getInstance()
                                .selectAd(businessApps);
                        if (details != null) {
                            // The card must be added on the main thread because it changes the
                            // adapter. recordAdImpression checks again that the fragment is alive,
                            // since it may have closed meanwhile.
                            BaseApplication.postToMainHandler(new Runnable() {
                                @Override
                                public void run() {
                                    recordAdImpression(details);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * A topic card is added only when the topic has at least one app. It uses style 2 and the
     * special key, and is sorted later by the detail reply.
     */
    public void addTopicCard(AppDetailBean data) {
        if (host.getActivity() == null || data == null) {
            return;
        }
        final AppSpecial topic = data.getTopic();
        if (topic == null) {
            return;
        }
        List<AppDetails> apps = topic.getApps();
        if (apps != null && !apps.isEmpty()) {
            DetailWrapData<AppSpecial> topicData
                    = new DetailWrapData<>(2, topic);
            topicData.order = order.special;
            cardAdapter.addData(topicData);
        }
    }

    /**
     * Called only when the details carry an extra file id.
     */
    public void addObbCard(AppDetails details) {
        DetailWrapData<AppDetails> obbCard
                = new DetailWrapData<>(17, details);
        obbCard.order = order.obb;
        cardAdapter.addData(obbCard);
    }

    public void addHeaderCard() {
        DetailWrapData<AppDetails> headerCard
                = new DetailWrapData<>(11, appDetails);
        // The header and footer take the two smallest int keys, with the header one below the
        // footer.
        headerCard.order = Integer.MIN_VALUE;
        cardAdapter.addData(headerCard);
    }

    public final void addFooterCard() {
        DetailWrapData<AppDetails> footerCard
                = new DetailWrapData<>(18, appDetails);
        footerCard.order = Integer.MIN_VALUE + 1;
        cardAdapter.addData(footerCard);
    }

    @Override
    public void onResponseFailure(Exception e, Object requestInitiator) {
        if (!SystemUtils.isFragmentAlive(host)) {
            return;
        }

        // Only a failed detail request shows the network error. Failed list or game requests leave
        // the page as it is.
        if (requestInitiator instanceof AppDetailRequest) {
            host.showNetError();
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object requestInitiator, boolean isCache) {
        // Replies can arrive after the fragment is gone, so nothing is touched then.
        if (!SystemUtils.isFragmentAlive(host)) {
            return;
        }

        if (requestInitiator instanceof AppDetailRequest) {
            // A null detail reply shows the empty state instead of content.
            if (response == null) {
                host.showEmpty();
                return;
            }

            AppDetailBean resultBean = (AppDetailBean) response;
            AppDetails resultDetails = resultBean.getApp();
            if (resultDetails == null) {
                return;
            }

            // The ad plugin info from the details this card started with is carried over to the
            // fresh ones. When it is present, the old download address is kept and the publish id
            // is reset to 0.
            resultDetails.setAdPluginInfo(appDetails.getAdPluginInfo());
            if (appDetails.getAdPluginInfo() != null) {
                resultDetails.setDownloadAddress(appDetails.getDownloadAddress());
                resultDetails.setPublishId(0L);
            }
            appDetails = resultDetails;
            if (appDetails == null) {
                return;
            }
            host.showContent();
            cardAdapter.setAppDetails(appDetails);

            // Cards added here use addData without a sort. Header and footer follow, then one
            // sortAndNotify places them all, and only afterwards does refreshCards start the
            // secondary loads for the new appDetails.
            bindDetails(appDetails);
            addBetaCard(appDetails.getPackageBeta());
            addTopicCard(resultBean);
            addBusinessCards(resultBean);
            if (!TextUtils.isEmpty(appDetails.getExtraFileId())) {
                addObbCard(appDetails);
            }
            host.updateDetails(appDetails);

            addHeaderCard();
            addFooterCard();

            cardAdapter.sortAndNotify();

            // Runs the subclass override, so GameCard also sends its game request at this point.
            refreshCards();
        } else if (requestInitiator instanceof RelatedAppsRequest) {
            if (response instanceof RecommendAppData) {
                RecommendAppData recommendAppData = (RecommendAppData) response;
                if (recommendAppData.recommendApps == null) {
                    return;
                }
                // Recommended apps join loadedApps before the ad fetch. The fetched ads are added
                // to loadedApps as well, given the recommended list's batch id and inserted into
                // that list.
                loadedApps.addAll(recommendAppData.recommendApps);
                List<? extends AppDetails> list = AdLoader
                        .fetchAds("app_detail_page_ads",
                                appDetails.getAppType(), appDetails.getCategory(),
                                null, getAdConfigCount(), loadedApps);
                loadedApps.addAll(list);
                AdListUtils.applyBatchId(recommendAppData.recommendApps, list);
                AdListUtils.insertAds("app_detail_page_ads",
                        recommendAppData.recommendApps, list, 0);
                // The card needs at least 5 entries after ad insertion; a list of 4 shows no
                // recommend card.
                if (recommendAppData.recommendApps != null
                        && recommendAppData.recommendApps.size() >= 5) {
                    DetailWrapData<RecommendAppData> recommendData
                            = new DetailWrapData<>
                            (3, recommendAppData);
                    recommendData.order = order.recommend;
                    insertCard(recommendData);
                }
            }
        } else if (requestInitiator instanceof AppListRequest) {
            if (response instanceof List<?>) {
                // An app-list reply becomes a style 8 card keyed by edit_recommend, added only
                // when it has at least 5 entries after ads are inserted.
                List<AppDetails> relatedList = (List<AppDetails>) response;
                loadedApps.addAll(relatedList);
                List<? extends AppDetails> list = AdLoader
                        .fetchAds("app_detail_page_ads",
                                appDetails.getAppType(), appDetails.getCategory(),
                                null, getAdConfigCount(), loadedApps);
                loadedApps.addAll(list);
                AdListUtils.applyBatchId(relatedList, list);
                AdListUtils.insertAds("app_detail_page_ads", relatedList,
                        list, 0);
                if (relatedList.size() >= 5) {
                    DetailWrapData<List<AppDetails>> recommendData
                            = new DetailWrapData<>(8, relatedList);
                    recommendData.order = order.edit_recommend;
                    insertCard(recommendData);
                }
            }
        } else if (requestInitiator instanceof DetailAppListRequest) {
            if (response instanceof List<?>) {
                // A detail app-list reply follows the same steps but becomes a style 7 card keyed
                // by person.
                List<AppDetails> relatedList = (List<AppDetails>) response;
                loadedApps.addAll(relatedList);
                List<? extends AppDetails> list = AdLoader
                        .fetchAds("app_detail_page_ads",
                                appDetails.getAppType(), appDetails.getCategory(),
                                null, getAdConfigCount(), loadedApps);
                loadedApps.addAll(list);
                AdListUtils.applyBatchId(relatedList, list);
                AdListUtils.insertAds("app_detail_page_ads", relatedList,
                        list, 0);
                if (relatedList.size() >= 5) {
                    DetailWrapData<List<AppDetails>> recommendData
                            = new DetailWrapData<>(7, relatedList);
                    recommendData.order = order.person;
                    insertCard(recommendData);
                }
            }
        }
    }


    /**
     * Requests ads for the big-card position with video support. When loaded, they are wrapped in
     * a topic titled from remote config and added as a style 19 card. An empty result adds
     * nothing.
     */
    public void loadBigCardAds() {
        AdLoader.loadAdWithCallback("app_detail_page_bigcard_ads",
                new RequestParams.Builder()
                        .setSupportVideo(true)
                        .addRequestMap("key_ad_choices_switch", "0")
                        .addRequestMap("video_support_native", "1")
                        .build(), new AdCallback() {
                    @Override
                    public void onAdsLoaded(String adId, List<? extends AppDetails> ads) {
                        //Add the loaded ads as a big card
                        if (ads.isEmpty()) {
                            return;
                        }
                        List<AppDetails> adApps = new ArrayList<>(ads);
                        AppSpecial ad = new AppSpecial();
                        ad.setTitle(RemoteConfig.getAdTitle());
                        ad.setApps(adApps);
                        addCardFor(DetailCardBase.this, 19, ad,
                                "app_detail_page_bigcard_ads");
                    }
                });

    }

    public void loadCarouselAds() {
        AdLoader.loadAdWithCallback("app_detail_page_carousel_ads",
                new RequestParams.Builder()
                        .setSupportVideo(true)
                        .addRequestMap("video_support_native", "1")
                        .addRequestMap("key_ad_choices_switch", "0")
                        .build(), new AdCallback() {
                    @Override
                    public void onAdsLoaded(String adId, List<? extends AppDetails> ads) {
                        //Add the loaded ads as a carousel card, or a single card for one ad
                        if (ads.isEmpty()) {
                            return;
                        }
                        List<AppDetails> adApps = new ArrayList<>(ads);
                        AppSpecial ad = new AppSpecial();
                        ad.setTitle(RemoteConfig.getAdTitle());
                        ad.setApps(adApps);

                        // More than one ad gives a carousel card (style 20); a single ad falls
                        // back to the big-card style 19.
                        addCardFor(DetailCardBase.this, ads.size() > 1 ?
                                20 :
                                19,
                                ad, "app_detail_page_carousel_ads");
                    }
                });

    }

    /**
     * Its reply arrives as an AppListRequest and feeds the edit_recommend card.
     */
    public void requestCardInfo() {
        AppListRequest request = AppListRequest
                .newAppListRequest(this, appDetails.getPackageName(),
                        appDetails.getAppType(), false, "detail");
        request.send();
    }

    /**
     * Its reply feeds the person card.
     */
    public void requestRelated() {
        DetailAppListRequest.newDetailAppListRequest(this, appDetails.getPackageName(),
                false, "detail").send();
    }

    /**
     * Its reply arrives as a RecommendAppData and feeds the recommend card.
     */
    public void requestRecommend() {
        RelatedAppsRequest request = RelatedAppsRequest.create(appDetails.getPackageName(),
                12,
                "detail", this);
        request.send();
    }

    /**
     * Does nothing without current details. Passing cached = true forces OkHttp's cache only when
     * a cached response for the URL exists; otherwise the request goes to the network as usual.
     */
    public void requestPackageInfo(boolean cached) {
        if (appDetails == null) {
            return;
        }
        AppDetailRequest request =
                AppDetailRequest.create(host.getContext(), appDetails.getPackageName(), this);
        if (cached && HttpClientProvider.getInstance().getManager()
                .hasCache(request.getUrl())) {
            request.setCacheControl(okhttp3.CacheControl.FORCE_CACHE);
        }
        request.send();
    }

    public void refreshCards() {
        // Clears results from the previous round so fetchAds sees only this round's apps. The five
        // loads then run in parallel and their cards arrive in any order.
        loadedApps.clear();
        requestRecommend();
        requestRelated();
        requestCardInfo();
        loadBigCardAds();
        loadCarouselAds();
    }

    /**
     * Adds the chosen business app as a style 16 card keyed by single. It then stores an
     * impression record on a worker thread, stamped with the current time, together with the ad's
     * schedule, limits, frequency, impression count and weight.
     */
    public void recordAdImpression(AppDetails details) {
        if (details == null || !SystemUtils.isFragmentAlive(host)) {
            return;
        }
        DetailWrapData<AppDetails> businessData
                = new DetailWrapData<>(16, details);
        businessData.order = order.single;
        insertCard(businessData);
        ThreadPools.cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                BusinessAppAdImpressionRecord record = new BusinessAppAdImpressionRecord();
                record.setPackageName(details.getPackageName());
                record.setStartTime(details.getAdStartTime());
                record.setEndTime(details.getAdEndTime());
                record.setMaximumImpressions(details.getAdMaximumImpressions());
                record.setFrequency(details.getAdFrequency());
                record.setImpressions(details.getAdImpressions());
                record.setLastImpressionTime(System.currentTimeMillis());
                record.setWeight(details.getAdWeight());
                BusinessAdImpressionDao.getInstance().saveRecord(record);
            }
        });
    }

    /**
     * Each call adds one card, re-sorts the whole adapter list by key and scans for the first two
     * cards whose extra is an ad position.
     */
    public final void insertCard(DetailWrapData data) {
        cardAdapter.addData(data);
        DetailWrapData.sort(cardAdapter.getDataList());
        int firstAdIndex = -1;
        int secondAdIndex = -1;
        for (int i = 0; i < cardAdapter.getDataList().size(); i++) {
            // To get the position of the advertising card, compare the string reference.
            Object mark = cardAdapter.getDataList().get(i).extra;
            // String literals with equal text are interned to the same object, so this matches the
            // literals passed to addCardFor. A string equal in text but built at runtime would not
            // match.
            if (mark == "app_detail_page_bigcard_ads"
                    || mark == "app_detail_page_carousel_ads") {
                if (firstAdIndex >= 0) {
                    secondAdIndex = i;
                    break;
                } else {
                    firstAdIndex = i;
                }
            }
        }
        // The ads are adjacent when the second index is the first plus one. For ads at 4 and 5,
        // the first ad swaps with index 1. For ads at 1 and 2, the second ad swaps with the first
        // card after index 2 whose key is above 0; if there is none, nothing moves. The swap
        // happens after the sort, so the list is no longer in strict key order.
        if (firstAdIndex > 0 && secondAdIndex > 0 && Math.abs(firstAdIndex - secondAdIndex) == 1) {
            // Two ad cards are adjacent: move one of them to another position.
            for (int i = 1; i < cardAdapter.getDataList().size(); i++) {
                if (i < firstAdIndex) {
                    Collections.swap(cardAdapter.getDataList(), firstAdIndex, i);
                    break;
                } else if (i > secondAdIndex) {
                    if (cardAdapter.getDataList().get(i).order > 0) {
                        Collections.swap(cardAdapter.getDataList(), secondAdIndex, i);
                        break;
                    }
                }
            }
        }
        // The whole list is refreshed because the sort and swap can move any item.
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the details to the host for its tags; subclasses may override it.
     */
    public void bindDetails(AppDetails appDetails) {
        host.addTags(appDetails);
    }

    /**
     * True only for style type 2, the value the factory maps to GameCard.
     */
    public boolean isSpecialStyle() {
        return appDetails != null
                && appDetails.getStyleType() == 2;
    }

    public CardOrder getOrder() {
        return order;
    }
}
