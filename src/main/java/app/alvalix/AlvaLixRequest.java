/*
 * Builds the request for the own-ad banner list and turns its JSON answer into OwnAdBean objects
 * for the callback, which AlvaLixManager supplies as itself.
 */
package app.alvalix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.biz.ownad.OwnAdBean;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;
import app.net.BaseRequest;
import app.net.CacheRequest;

public class AlvaLixRequest extends CacheRequest<List<OwnAdBean>> {

  public AlvaLixRequest(Builder<List<OwnAdBean>> builder) {
    super(builder);
  }

  public static AlvaLixRequest newRequest(BaseRequest.Callback<List<OwnAdBean>> callback) {
    HashMap<String, String> headers = new HashMap<>();
    Builder<List<OwnAdBean>> builder = new CacheRequest.Builder<>();
    // The endpoint path is passed through setMd5; method 1 and an empty header map complete the
    // request.
    builder.setMd5("/banner/ruleBannerList");
    builder.setHeaders(headers);
    builder.setMethod(1);
    builder.setCallback(callback);

    return new AlvaLixRequest(builder);
  }

  @Override
  public List<OwnAdBean> parseResponse(Response body, String content) throws Exception {
    // Expects {"data":{"banners":[...]}}; a missing data object or banners array yields null
    // instead of a list.
    JsonElement element = parseJson(content);
    JsonObject object = element.getAsJsonObject();
    JsonObject data = object.getAsJsonObject("data");
    if (data == null) {
      return null;
    }
    JsonArray result = data.getAsJsonArray("banners");
    if (result != null) {
      return gson.fromJson(result, new TypeToken<List<OwnAdBean>>() {
      }.getType());
    }
    return null;
  }
}
