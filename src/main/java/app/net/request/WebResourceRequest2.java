/*
 * Turns a resource URL into a ResourceDetail. create puts the webkaUrl prefix in front of the URL,
 * and the constructor folds the device uid header into the final URL with UrlBuilder.
 * parseResponse accepts two reply shapes: a status-1 reply with a nested "data" object, or a flat
 * reply with file_title and file_url.
 */
package app.net.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.ResourceDetail;
import com.mobile.indiapp.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import app.net.BaseRequest;
import app.storage.prefs.SystemInfo;
import app.util2.UrlBuilder;

public class WebResourceRequest2 extends BaseRequest<ResourceDetail> {

    public WebResourceRequest2(String url, Map<String, String> headers, Callback<ResourceDetail> callback) {
        super(1, UrlBuilder.buildUrl(url, headers), callback);
    }


    public static WebResourceRequest2 create(Context context, String url, String webkaUrl,
                                          Callback<ResourceDetail> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("sid", SystemInfo.getUid(context));

        // The prefix goes first, so a prefix of "p/" and a url of "x" give "p/x" before the uid is
        // added.
        url = webkaUrl + url;
        return new WebResourceRequest2(url, headers, callback);
    }

    @Override
    public ResourceDetail parseResponse(okhttp3.Response response, String content) throws Exception {
        JsonObject root = jsonParser.parse(content).getAsJsonObject();
        ResourceDetail appDetails = new ResourceDetail();
        // Only a status field equal to 1 selects the nested shape; a missing status or any other
        // value reads the flat fields at the root.
        if(root.has("status") && root.get("status").getAsInt() == 1){
            JsonObject data = root.getAsJsonObject("data");

            appDetails.setFileName(data.get("title").getAsString());
            // The package name is the reply's name with "webka" appended, so "abc" becomes
            // "abcwebka"; the flat shape uses the title instead.
            appDetails.setPackageName(data.get("name").getAsString() + "webka");

            appDetails.setDownloadAddress(data.get("downloadurl").getAsString());
            appDetails.setVersionCode("1");
            appDetails.setPublishId(0);
        }else {
            appDetails.setFileName(root.get("file_title").getAsString());
            appDetails.setPackageName(root.get("file_title").getAsString() + "webka");
            appDetails.setDownloadAddress(root.get("file_url").getAsString());
            appDetails.setVersionCode("1");
            appDetails.setPublishId(0);
        }
        // Both shapes get version code "1", publish id 0 and a type derived from the download
        // address.
        appDetails.setResType(StringUtils.getFileType(appDetails.getDownloadAddress()));
        return appDetails;
    }
}
