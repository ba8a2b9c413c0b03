/*
 * Sends a signed share request and reads the reply into a NineNineShareBean. buildRequest
 * URL-encodes title and desc, merges in the signing parameters from RequestParams2 and joins
 * everything onto the share host's /diwali.share path; parseResponse then hands the body text to
 * parseDiwaliShare. The parser returns null unless the body is a JSON object with code 200 and a
 * data object. When desc is present, the parser also saves it to the app preferences.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DiwaliShareRequest extends BaseRequest {

    public DiwaliShareRequest(int method, String url, Callback callback) {
        super(method, url, callback);
    }
    
    /**
     * title and desc must not be null, because URLEncoder.encode throws a NullPointerException,
     * which this catch does not cover. UTF-8 support is required of every Java platform, so the
     * UnsupportedEncodingException branch is not reached.
     */
    public static DiwaliShareRequest buildRequest(Callback callback, String type, String title, String desc){
        try {
            title = URLEncoder.encode(title, "UTF-8");
            desc = URLEncoder.encode(desc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("title", title);
        params.put("desc", desc);
        // addSignedParams receives type, title and desc, and its returned entries are merged into
        // the same map; a returned key equal to one of those three would replace that value.
        Map<String, String> signParams = RequestParams2.addSignedParams(params);
        params.putAll(signParams);
        String url = UrlBuilder.build(HostConfig.getShareHost() + "/diwali.share", params);
        DiwaliShareRequest request = new DiwaliShareRequest(1, url, callback);
        return request;
    }

    @Override
    public Object parseResponse(okhttp3.Response body, String source) throws Exception {
        return parseDiwaliShare(jsonParser, source);
    }
    
    /**
     * All parse and type errors are caught and return null, including a missing code field, whose
     * null from get then fails on getAsInt. For example, {"code":200,"data":{"title":"t"}} gives a
     * bean with only a title, and code 404 gives null.
     */
    public static NineNineShareBean parseDiwaliShare(JsonParser jsonParser, String source) {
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
                    // The link object is kept in two forms: as its raw JSON text and as
                    // key-to-string entries added to the bean's link map. A non-primitive link
                    // value makes getAsString throw, so the whole result becomes null even though
                    // the earlier fields were read.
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
                    // desc is also saved under twitterShareString, replacing any earlier value,
                    // before it is set on the bean.
                    PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), AppPrefKeys.twitterShareString,
                            desc);
                    shareBean.setDesc(desc);
                }
                return shareBean;
            }
        } catch (Exception e) {
        }
        // Reached when data is missing or an exception has been caught.
        return null;
    }
}
