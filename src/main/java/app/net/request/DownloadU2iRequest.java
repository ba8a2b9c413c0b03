/*
 * Requests recommended apps for a package and category, then post-processes them. create starts
 * from the device parameters and adds package, ref and sid headers. parseResponse maps data to
 * RecommendAppData, drops installed apps, tags each remaining app with batch and bucket, and
 * merges ad apps behind them. Any exception while parsing is caught and yields null, so callers
 * get null for errors and for empty results alike.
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

public class DownloadU2iRequest extends CacheRequest<RecommendAppData> {

	public DownloadU2iRequest(Builder builder) {
		super(builder);
	}

	public static DownloadU2iRequest create(String packageName, String categoryId, Callback<RecommendAppData> callback) {
		Map<String, String> headers = RequestParams2.getDeviceParams();
		// packageName is sent only when non-empty, while ref and sid are put in every case.
		if (!TextUtils.isEmpty(packageName)) {
			headers.put("packageName", packageName);
		}
		headers.put("ref", categoryId);
		headers.put("sid", SystemInfo.getUid(NineAppsApplication.getContext()));
		Builder builder = new Builder<>();
		builder.setMd5("/app.downloadU2I");
		builder.setHeaders(headers);
		builder.setCallback(callback);
		DownloadU2iRequest request = new DownloadU2iRequest(builder);
		return request;
	}

	@Override
	public RecommendAppData parseResponse(Response rawResponseBody, String respString) throws Exception {
		try {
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
			if (ListUtils.isListEmpty(dataApps)) {
				return null;
			}

			// The filter works on the list itself, so the second emptiness check returns null when
			// every recommended app is already installed.
			AppInstallHelper.filterOutInstalledApps(dataApps);
			if (ListUtils.isListEmpty(dataApps)) {
				return null;
			}
			for (AppDetails appDetails : dataApps) {
				if(appDetails == null) {
					continue;
				}
				appDetails.setDataBucket(recommendAppData.dataBucket);
				appDetails.setBatchId(recommendAppData.batchId);
			}

			List<AppDetails> adsApps = recommendAppData.adsApps;
			String adsIndex = recommendAppData.adsIndexes;
			JSONArray adsIndexesJsonArray = null;
			// An unparsable adsIndexes string is only printed and leaves the array null, which
			// skips the ad merge below.
			if (!TextUtils.isEmpty(adsIndex)) {
				try {
					adsIndexesJsonArray = new JSONArray(adsIndex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 广告的插入位置固定，放在最后
			int adsPosition = dataApps.size();
			AppInstallHelper.filterOutInstalledApps(adsApps);
			if (ListUtils.isListNotEmpty(adsApps) && adsIndexesJsonArray != null) {
				// adsPosition is the recommended count taken before the merge, for example 8 when
				// 8 apps remain.
				dataApps = AdsListMerger.interleaveAds(dataApps, adsApps, adsIndexesJsonArray, adsPosition);
			}

			// The batch id is stamped again over the merged list so ad entries carry it too; ads
			// never receive the data bucket.
			for (AppDetails appDetails : dataApps) {
				if (appDetails == null) {
					continue;
				}
				appDetails.setBatchId(recommendAppData.batchId);
			}
			recommendAppData.recommendApps = dataApps;
			return recommendAppData;
		} catch (Exception e) {
			return null;
		}
	}
}
