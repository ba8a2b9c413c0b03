/*
 * Fetches the silentBindPackList endpoint as a cached request built with setClearCache(false). The
 * raw body is logged, and the data array is mapped into a list of ForceRecommendAppBean; with no
 * data array the result is null.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.ForceRecommendAppBean;

import java.lang.reflect.Type;
import java.util.List;

import app.net.CacheRequest;
import app.update.BoundAppManager;
import app.util2.LogUtils;
import okhttp3.Response;

public class ForceRecommendRequest extends CacheRequest<List<ForceRecommendAppBean>> {

	public ForceRecommendRequest(Builder builder) {
		super(builder);
	}

	public static ForceRecommendRequest create(Callback<List<ForceRecommendAppBean>> callback) {
		Builder<List<ForceRecommendAppBean>> builder = new Builder<>();
		builder.setMd5("/app/silentBindPackList");
		builder.setCallback(callback);
		builder.setClearCache(false);
		ForceRecommendRequest request = new ForceRecommendRequest(builder);
		return request;
	}
	
	@Override
	public List<ForceRecommendAppBean> parseResponse(Response rawResponseBody, String respString) throws Exception {
		LogUtils.logInfo(BoundAppManager.TAG, respString);
		JsonObject jsonObject = parseJson(respString).getAsJsonObject();
		JsonArray dataArray = jsonObject.getAsJsonArray("data");
		if (dataArray != null) {
			// An anonymous TypeToken subclass keeps the element type, so gson builds
			// ForceRecommendAppBean objects rather than generic maps.
			Type type = new TypeToken<List<ForceRecommendAppBean>>(){}.getType();
			List<ForceRecommendAppBean> list = gson.fromJson(dataArray, type);
			return list;
		}
		return null;
	}
}
