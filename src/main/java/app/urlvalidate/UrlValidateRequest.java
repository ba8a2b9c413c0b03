/*
 * Builds a cached request that sends a shared URL and a source string, and parses the reply into
 * URLResourceData only when it carries a usable download address.
 */
package app.urlvalidate;

import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.CacheRequest;

import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.valildateURL.bean.FileInfo;
import com.mobile.indiapp.biz.valildateURL.bean.URLResourceData;
import com.mobile.indiapp.utils.StringUtils;

import java.util.HashMap;

import okhttp3.Response;

public class UrlValidateRequest extends CacheRequest<URLResourceData> {
    public UrlValidateRequest(Builder<URLResourceData> builder) {
        super(builder);
    }

    public static UrlValidateRequest create(String shareUrl, String reportStr,
                                            BaseRequest.Callback<URLResourceData> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", shareUrl);
        params.put("source", reportStr);
        Builder<URLResourceData> builder = new Builder<URLResourceData>();
        // The request's path is handed to the builder through setMd5, and the url and source pairs
        // through setHeaders.
        builder.setMd5("/validateURL");
        builder.setHeaders(params);
        builder.setCallback(callback);
        return new UrlValidateRequest(builder);
    }

    @Override
    public URLResourceData parseResponse(Response responseBody, String rsp) throws Exception {
        JsonObject resultObject = parseJson(rsp).getAsJsonObject();
        JsonObject dataObject = resultObject.getAsJsonObject("data");
        // Each missing level, whether no data object, no parsed data, no file info or an empty
        // download address, yields null rather than a partial result.
        if (dataObject == null) {
            return null;
        }
        URLResourceData info = gson.fromJson(dataObject, URLResourceData.class);
        if(info == null){
            return null;
        }
        FileInfo fileInfo = info.getFileInfo();
        if(fileInfo == null){
            return null;
        }
        String downloadAddress = fileInfo.getDownloadAddress();
        if(TextUtils.isEmpty(downloadAddress)){
            return null;
        }
        // The resource type is derived from the download address before the data is returned.
        fileInfo.setResType(StringUtils.getFileType(downloadAddress));
        return info;
    }
}
