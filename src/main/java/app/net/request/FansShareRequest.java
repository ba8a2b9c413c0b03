/*
 * Builds a signed request to the share host's /fb.fansShare path with a type and a str parameter,
 * and parses the reply into a NineNineShareBean. The reply goes through the same checks as in
 * DiwaliShareRequest: a JSON object with code 200 and a data object, from which link, imgUrl,
 * title and desc are copied when present.
 */
package app.net.request;

import app.net.BaseRequest;
import app.net.RequestParams2;
import app.net.host.HostConfig;
import app.util2.PrefsStore;
import app.util2.UrlBuilder;
import app.core2.AppPrefKeys;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.bean.NineNineShareBean;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FansShareRequest extends BaseRequest {

    public FansShareRequest(int method, String url, Callback callback) {
        super(method, url, callback);
    }
    
    /**
     * type and str are handed to UrlBuilder as given, without a URLEncoder step in this method;
     * any escaping is up to UrlBuilder.
     */
    public static FansShareRequest buildRequest(Callback callback, String type, String str) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("str", str);
        Map<String, String> signParams = RequestParams2.addSignedParams(params);
        params.putAll(signParams);
        String url = UrlBuilder.build(HostConfig.getShareHost() + "/fb.fansShare", params);
        FansShareRequest request = new FansShareRequest(1, url, callback);
        return request;
    }

    @Override
    public Object parseResponse(okhttp3.Response body, String source) throws Exception {
        return parseFansShare(jsonParser,source);
    }
    
    /**
     * For example, {"code":200,"data":{"link":{"a":"u"}}} gives a bean whose link map holds a→u
     * and whose share JSON string is {"a":"u"}, while code 500, a missing data object, or a link
     * value that is an object or array all give null.
     */
    public static NineNineShareBean parseFansShare(JsonParser jsonParser,String source) {
        try {
            JsonElement root = jsonParser.parse(source);
            if (root == null) {
                return null;
            }

            JsonObject object = root.getAsJsonObject();
            if (object.get("code").getAsInt() != 200) {
                return null;
            }
            JsonObject dataObj = object.getAsJsonObject("data");
            if (dataObj != null) {
                NineNineShareBean shareBean = new NineNineShareBean();
                if (dataObj.has("link")) {
                    JsonObject jsonObject = dataObj.get("link").getAsJsonObject();
                    shareBean.setShareJsonArrString(jsonObject.toString());
                    Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
                    Iterator<Map.Entry<String, JsonElement>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, JsonElement> mapEntry = it.next();
                        String key = mapEntry.getKey();
                        String value = mapEntry.getValue().getAsString();
                        shareBean.getLink().put(key, value);
                    }
                }
                if (dataObj.has("imgUrl")) {
                    String imgUrl = dataObj.get("imgUrl").getAsString();
                    shareBean.setImgUrl(imgUrl);
                }
                if (dataObj.has("title")) {
                    String title = dataObj.get("title").getAsString();
                    shareBean.setTitle(title);
                }
                if (dataObj.has("desc")) {
                    String desc = dataObj.get("desc").getAsString();
                    // A present desc is written to the twitterShareString preference on each
                    // successful parse, so the last share reply decides that stored text.
                    PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), AppPrefKeys.twitterShareString,
                            desc);
                    shareBean.setDesc(desc);
                }
                return shareBean;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
