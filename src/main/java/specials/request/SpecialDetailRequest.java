/*
 * Fetches one special's detail through the caching request base. create puts the special id and a
 * size of 50 into the header map, sets the cache-clearing flag and callback, and passes the
 * endpoint path to setMd5. parseResponse maps the JSON's "data" object with Gson, then passes each
 * app group's list to AppInstallHelper.removeInstalledApp before returning.
 */
package specials.request;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.ListUtils;
import app.util2.LogUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.specials.bean.SpecialDetail;
import com.mobile.indiapp.biz.specials.bean.SpecialDetailAppGroup;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class SpecialDetailRequest extends CacheRequest<SpecialDetail> {
    public static final String TAG = "b";

    public SpecialDetailRequest(Builder<SpecialDetail> builder) {
        super(builder);
    }

    public static SpecialDetailRequest create(BaseRequest.Callback<SpecialDetail> callback, String id, boolean clear){
        Map<String, String> params = new HashMap<>();
        params.put("specialId", id);
        params.put("size", "50");
        CacheRequest.Builder<SpecialDetail> builder = new CacheRequest.Builder<>();
        builder.setHeaders(params);
        builder.setClearCache(clear);
        builder.setMd5("/special.detail");
        builder.setCallback(callback);
        return new SpecialDetailRequest(builder);
    }

    @Override
    public SpecialDetail parseResponse(Response body, String response) {
        LogUtils.logVerbose(TAG, response);
        JsonElement element = parseJson(response);
        JsonObject root = element.getAsJsonObject();
        JsonObject dataObject =  root.getAsJsonObject("data");
        SpecialDetail data = gson.fromJson(dataObject, SpecialDetail.class);
        // When there is no "data" member, Gson returns null, which is returned without the app
        // pass; groups are visited only when titleList is non-empty.
        if(data != null) {
            if(ListUtils.isListNotEmpty(data.titleList)){
                for(SpecialDetailAppGroup appGroup : data.titleList) {
                    AppInstallHelper.removeInstalledApp(appGroup.apps);
                }
            }
        }
        return data;
    }
}
