/*
 * Requests "also like" apps related to a package and a referrer, and builds the list to show.
 * parseResponse maps data to RecommendAppData, removes installed apps and keeps at most 12. It
 * tags those apps with bucket and batch, interleaves ad apps and then biz apps at insertPosition,
 * and tags every final entry with the batch id. It returns null when the response, its data object
 * or its recommended list is missing or empty.
 */
package app.net.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.net.CacheRequest;
import app.net.RequestParams2;
import app.storage.prefs.SystemInfo;
import app.util2.AdsListMerger;
import app.util2.AppInstallHelper;
import app.util2.ListUtils;
import okhttp3.Response;

public class RelatedAppsRequest extends CacheRequest<RecommendAppData>{

    /**
     * The merge position for both interleaveAds calls, fixed when the request is constructed.
     */
    public int insertPosition;

    public RelatedAppsRequest(Builder builder, int insertPosition) {
        super(builder);
        this.insertPosition = insertPosition;
    }

    /**
     * Headers start from the device parameters; packageName is added only when non-empty, while
     * ref and sid are put in every case.
     */
    public static RelatedAppsRequest create(String packageName, int insertPosition, String referrerFrom, Callback<List<AppDetails>> callback) {
        Map<String, String> headers = RequestParams2.getDeviceParams();
        if (!TextUtils.isEmpty(packageName)) {
            headers.put("packageName", packageName);
        }
        headers.put("fieldFlag", "list");
        headers.put("betaVersion", "1");
        headers.put("sid", SystemInfo.getUid(NineAppsApplication.getContext()));
        headers.put("ref", referrerFrom);
        Builder builder = new Builder<>();
        builder.setMd5("/app.bizAlsoLike");
        builder.setHeaders(headers);
        builder.setCallback(callback);
        RelatedAppsRequest request = new RelatedAppsRequest(builder, insertPosition);
        return request;
    }

    @Override
    public RecommendAppData parseResponse(Response rawResponseBody, String respString) {
        JsonElement jsonElement = parseJson(respString);
        if (jsonElement == null) {
            return null;
        }
        JsonObject dataObj = jsonElement.getAsJsonObject().getAsJsonObject("data");
        if (dataObj == null) {
            return null;
        }
        RecommendAppData bizAlsoLikeData = gson.fromJson(dataObj, RecommendAppData.class);
        if (bizAlsoLikeData == null) {
            return null;
        }
        List<AppDetails> dataApps = bizAlsoLikeData.recommendApps;
        if(ListUtils.isListEmpty(dataApps)) {
            return null;
        }
        // Filtering precedes the cap, so a reply of 15 apps with 4 installed keeps all 11. The
        // emptiness check above sees the list before filtering, so a list whose apps are all
        // installed still continues here, empty.
        AppInstallHelper.filterOutInstalledApps(dataApps);
        int maxCount = 12;
        if (ListUtils.isListNotEmpty(dataApps) && dataApps.size() > maxCount) {
            dataApps = dataApps.subList(0, maxCount);
        }
        for (AppDetails appDetails : dataApps) {
            if(appDetails == null) {
                continue;
            }
            appDetails.setDataBucket(bizAlsoLikeData.dataBucket);
            appDetails.setBatchId(bizAlsoLikeData.batchId);
        }
        bizAlsoLikeData.recommendApps = dataApps;

        List<AppDetails> adsApps = bizAlsoLikeData.adsApps;
        String adsIndex = bizAlsoLikeData.adsIndexes;
        JSONArray adsIndexesJsonArray = null;
        // A malformed adsIndexes value is printed and leaves the array null, so ad apps are then
        // left out.
        if (!TextUtils.isEmpty(adsIndex)) {
            try {
                adsIndexesJsonArray = new JSONArray(adsIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AppInstallHelper.filterOutInstalledApps(adsApps);
        if (ListUtils.isListNotEmpty(adsApps) && adsIndexesJsonArray != null) {
            dataApps = AdsListMerger.interleaveAds(dataApps, adsApps,
                    adsIndexesJsonArray, insertPosition);
        }

        String bizIndex = bizAlsoLikeData.bizIndex;
        // without own biz indexes the ads indexes are used
        JSONArray bizIndexesJsonArray = adsIndexesJsonArray;
        List<AppDetails> bizApps = bizAlsoLikeData.bizApps;
        // When bizIndex is empty or fails to parse, the ads index array stands in; if that is null
        // as well, the biz apps are left out.
        if (!TextUtils.isEmpty(bizIndex)) {
            try {
                bizIndexesJsonArray = new JSONArray(bizIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Biz apps go into the list produced by the ad merge, not into the original recommended
        // list.
        if (ListUtils.isListNotEmpty(bizApps) && bizIndexesJsonArray != null) {
            dataApps = AdsListMerger.interleaveAds(dataApps, bizApps,
                    bizIndexesJsonArray, insertPosition);
        }

        // Merged ad and biz entries receive the batch id only; the data bucket was set on
        // recommended apps alone.
        for (AppDetails appDetails : dataApps) {
            if(appDetails == null) {
                continue;
            }
            appDetails.setBatchId(bizAlsoLikeData.batchId);
        }

        bizAlsoLikeData.recommendApps = dataApps;

        return bizAlsoLikeData;
    }
}
