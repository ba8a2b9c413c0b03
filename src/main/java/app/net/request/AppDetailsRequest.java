/*
 * Builds a cached request for one app's details and parses its answer. create puts the app id and
 * the device uid into headers and picks the request path, and parseResponse reads the response's
 * data.app object and maps it into an AppDetails with the inherited parser and gson.
 */
package app.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;

import app.net.CacheRequest;
import app.storage.prefs.SystemInfo;
import okhttp3.Response;

public class AppDetailsRequest extends CacheRequest<AppDetails> {

	public AppDetailsRequest(Builder builder) {
		super(builder);
	}

	@Override
	public AppDetails parseResponse(Response rawResponseBody,
			String respString) throws Exception {
		JsonObject jsonObject = parseJson(respString).getAsJsonObject();
		jsonObject = jsonObject.getAsJsonObject("data");
		// Only a missing data object is turned into null here; the app object inside it goes to
		// gson as it is.
		if (jsonObject == null) {
			return null;
		}
		jsonObject = jsonObject .getAsJsonObject("app");
		AppDetails appDetails = gson.fromJson(jsonObject, AppDetails.class);
		return appDetails;
	}

	public static AppDetailsRequest create(Context context, String url,
			String app_id, Callback<AppDetails> callback) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("app_id", app_id);
		headers.put("sid", SystemInfo.getUid(context));

		// An empty or null url falls back to a path built from the id, so app_id "42" gives
		// "/app/42.json"; whichever url results is handed to setMd5.
		if (TextUtils.isEmpty(url)) {
			url = "/app/" + app_id + ".json";
		}

		Builder<AppDetails> builder = new Builder<AppDetails>();
		builder.setMd5(url);
		builder.setHeaders(headers);
		builder.setCallback(callback);
		AppDetailsRequest request = new AppDetailsRequest(builder);
		return request;
	}

}
