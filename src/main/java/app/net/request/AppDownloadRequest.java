/*
 * Fetches download details for an app by id. create builds the path from the id, and parseResponse
 * maps the "app" object nested inside "data" to AppDetails.
 */
package app.net.request;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;

import app.net.CacheRequest;

public class AppDownloadRequest extends CacheRequest<AppDetails> {
	
	public AppDownloadRequest(CacheRequest.Builder builder) {
		super(builder);
	}

	/**
	 * Create Request
     */
	public static AppDownloadRequest create(String appId, Callback<AppDetails> callback){

		// The id is concatenated as is, so "42" gives "/appdownload/42.json" and a null id gives
		// "/appdownload/null.json".
		String path = "/appdownload/" + appId + ".json";
		Builder<AppDetails> builder = new Builder<>();
		builder.setMd5(path);
		builder.setCallback(callback);
		return new AppDownloadRequest(builder);
	}

	/**
	 * Parse Response
     */
	@Override
	public AppDetails parseResponse(okhttp3.Response response, String content) throws Exception {
		JsonObject rootJsonObject = parseJson(content).getAsJsonObject();

		JsonObject dataJsonObject = rootJsonObject.getAsJsonObject("data");

		// A missing "data" object yields null instead of a mapped result.
		if (dataJsonObject == null)
			return null;

		JsonObject appJsonObject = dataJsonObject.getAsJsonObject("app");
		return JsonHelper.fromJson(appJsonObject, AppDetails.class);
	}
}
