/*
 * Requests home-page "also like" apps and builds the list to show. parseResponse maps data to
 * RecommendAppData, drops installed apps and caps the list at 12. It stamps bucket and batch onto
 * those apps, interleaves ad apps and then biz apps at insertPosition, and finally stamps the
 * batch id on every entry. It returns null when the response, its data object or its recommended
 * list is missing or empty.
 */
package app.net.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.bean.HomeDownloadRecBean;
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

public class RecommendRequest extends CacheRequest<RecommendAppData> {

	/**
	 * Used as the position for both interleaveAds calls; it is set once, in the constructor.
	 */
	public int insertPosition;
	/** The home download item this recommendation is for; the answer is inserted after it. */
	public HomeDownloadRecBean bean;

	public RecommendRequest(Builder builder, int insertPosition) {
		super(builder);
		this.insertPosition = insertPosition;
	}

	public HomeDownloadRecBean getBean() {
		return bean;
	}

	public void setBean(HomeDownloadRecBean bean) {
		this.bean = bean;
	}

	public static RecommendRequest create(String packageName, int insertPosition, int source, Callback<List<AppDetails>> callback) {
		Map<String, String> headers = RequestParams2.getDeviceParams();
		// packageName is sent only when non-empty; source goes out as its decimal string, for
		// example "3".
		if (!TextUtils.isEmpty(packageName)) {
			headers.put("packageName", packageName);
		}
		headers.put("fieldFlag", "list");
		headers.put("betaVersion", "1");
		headers.put("sid", SystemInfo.getUid(NineAppsApplication.getContext()));
		headers.put("source", source + "");
		headers.put("isHomePage", "1");
		Builder builder = new Builder<>();
		builder.setMd5("/app.homePageBizAlsoLike");
		builder.setHeaders(headers);
		builder.setCallback(callback);
		RecommendRequest request = new RecommendRequest(builder, insertPosition);
		return request;
	}

	@Override
	public RecommendAppData parseResponse(Response rawResponseBody,
			String respString) {
		JsonElement jsonElement = parseJson(respString);
		if (jsonElement == null) {
			return null;
		}
		JsonObject dataObj = jsonElement.getAsJsonObject().getAsJsonObject("data");
		if (dataObj == null) {
			return null;
		}
		RecommendAppData recommendAppData = gson.fromJson(dataObj, RecommendAppData.class);
		if (recommendAppData == null) {
			return null;
		}
		List<AppDetails> dataApps = recommendAppData.recommendApps;
		if(ListUtils.isListEmpty(dataApps)) {
			return null;
		}
		AppInstallHelper.filterOutInstalledApps(dataApps);
		// The cap is applied after filtering. If 20 apps come back and 5 are installed, 15 remain
		// and the first 12 are kept as a subList view of the original list.
		int maxCount = 12;
		if (ListUtils.isListNotEmpty(dataApps) && dataApps.size() > maxCount) {
			dataApps = dataApps.subList(0, maxCount);
		}
		for (AppDetails appDetails : dataApps) {
			if(appDetails == null) {
				continue;
			}
			appDetails.setDataBucket(recommendAppData.dataBucket);
			appDetails.setBatchId(recommendAppData.batchId);
		}
		recommendAppData.recommendApps = dataApps;

		List<AppDetails> adsApps = recommendAppData.adsApps;
		String adsIndex = recommendAppData.adsIndexes;
		JSONArray adsIndexesJsonArray = null;
		// A malformed adsIndexes string is printed and leaves the array null, so no ads are merged
		// even when ad apps exist.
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

		String bizIndex = recommendAppData.bizIndex;
		// without own biz indexes the ads indexes are used
		JSONArray bizIndexesJsonArray = adsIndexesJsonArray;
		List<AppDetails> bizApps = recommendAppData.bizApps;
		// If bizIndex is present but fails to parse, the ads index array is kept, and biz apps
		// then follow the ads positions.
		if (!TextUtils.isEmpty(bizIndex)) {
			try {
				bizIndexesJsonArray = new JSONArray(bizIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Biz apps are merged into the list returned by the ad merge, so ads are already in place
		// when they are inserted.
		if (ListUtils.isListNotEmpty(bizApps) && bizIndexesJsonArray != null) {
			dataApps = AdsListMerger.interleaveAds(dataApps, bizApps,
					bizIndexesJsonArray, insertPosition);
		}

		// Ad and biz entries get only the batch id here; the data bucket was set only on
		// recommended apps.
		for (AppDetails appDetails : dataApps) {
			if(appDetails == null) {
				continue;
			}
			appDetails.setBatchId(recommendAppData.batchId);
		}

		recommendAppData.recommendApps = dataApps;
		return recommendAppData;
	}
}
