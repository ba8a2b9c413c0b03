/*
 * Runs a keyword search and maps the reply into a SearchResult. create sends keyword, page and
 * search type, and keeps the keyword on the request. parseResponse fills regular apps with show
 * type 1, special apps with show type 2, the corrected keyword and the special-style apps from the
 * data object. A reply with neither regular nor special apps yields null.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.SearchResult;

import java.util.HashMap;
import java.util.List;

import app.net.CacheRequest;
import app.util2.ListUtils;
import app.util2.LogUtils;
import okhttp3.Response;

public class SearchRequest extends CacheRequest<SearchResult> {
	/**
	 * Set by create to the same keyword that is put in the headers.
	 */
	public String keyword;

	public SearchRequest(Builder builder) {
		super(builder);
	}

	@Override
	public SearchResult parseResponse(Response rawResponseBody,
			String respString) throws Exception {
		LogUtils.logInfo("search json is :" + respString);
		JsonObject jsonObject = parseJson(respString).getAsJsonObject();
		JsonObject dataObj = jsonObject.getAsJsonObject("data");

		SearchResult searchResult = new SearchResult();
		JsonArray arrayApps = dataObj.getAsJsonArray("apps");
		List<AppDetails> dataApps = gson.fromJson(
				arrayApps, new TypeToken<List<AppDetails>>() {
				}.getType());
		// An absent or empty list leaves the matching SearchResult field unset.
		if (dataApps != null && dataApps.size() > 0) {
			for (AppDetails app : dataApps) {
				app.setShowType(1);
			}
			searchResult.setApps(dataApps);
		}

		JsonArray specialApps = dataObj.getAsJsonArray("specialApps");
		List<AppDetails> dataSpecialApps = gson.fromJson(
				specialApps, new TypeToken<List<AppDetails>>() {
				}.getType());
		if (dataSpecialApps != null && dataSpecialApps.size() > 0) {
			for (AppDetails appDetails : dataSpecialApps) {
				appDetails.setShowType(2);
			}
			searchResult.setSpecialApps(dataSpecialApps);
		}

		// correctKeyword is read only when at least one list has entries, and it must then be
		// present, since getAsString is called on whatever get returns.
		if (ListUtils.isListEmpty(dataApps)
				&& ListUtils.isListEmpty(dataSpecialApps)) {
			return null;
		} else {
			String keyword = dataObj.get("correctKeyword").getAsString();
			searchResult.setCorrectKeyWord(keyword);
		}

		// 获取specialStyleApps
		JsonArray arrayStyleApps = dataObj.getAsJsonArray("specialStyleApps");
		List<SearchResult.SpecialStyleApp> specialStyleApps = gson.fromJson(
				arrayStyleApps, new TypeToken<List<SearchResult.SpecialStyleApp>>() {
				}.getType());

		// Assigned directly, so it is null when the specialStyleApps array is absent.
		searchResult.specialStyleApps = specialStyleApps;
		return searchResult;
	}

	public static SearchRequest create(String keyword, int page, int type,
			Callback<SearchResult> callback) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("keyword", keyword);
		headers.put("p", String.valueOf(page));
		headers.put("searchType", String.valueOf(type));
		Builder<SearchResult> builder = new Builder<SearchResult>();
		builder.setMd5("/app/searchV4");
		builder.setCallback(callback);
		builder.setHeaders(headers);
		SearchRequest request = new SearchRequest(builder);
		request.keyword = keyword;
		return request;
	}
}
