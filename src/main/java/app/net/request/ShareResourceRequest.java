/*
 * Requests a shared resource's details by its pId. Both factories send "pId" to the share path,
 * and create also records cacheEnabled. parseResponse reads the detail from a "data" object nested
 * in another "data" and derives its type from the download address. When setCacheInfo has given a
 * key, it also asks ShareHelper to rename the fast download file.
 */
package app.net.request;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.ResourceDetail;
import com.mobile.indiapp.utils.StringUtils;

import java.util.HashMap;

import app.net.CacheRequest;
import app.share.ShareHelper;

/**
 * request resource detail by share
 */
public class ShareResourceRequest extends CacheRequest<ResourceDetail> {

    /**
     * Key and value are set only through setCacheInfo. While the key is null or empty, parsing
     * leaves fast download files alone.
     */
    public String cacheKey;

    public String cacheValue;

    /**
     * Recorded by create and left false by createWithoutOptions.
     */
    public boolean cacheEnabled;


    public ShareResourceRequest(CacheRequest.Builder builder) {
        super(builder);
    }

    public static ShareResourceRequest create(String pid, Callback<ResourceDetail> callback,
                                              boolean cacheEnabled) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("pId", pid);

        Builder<ResourceDetail> builder = new Builder<>();
        builder.setMd5("/share");
        builder.setHeaders(headers);
        builder.setCallback(callback);
        ShareResourceRequest request = new ShareResourceRequest(builder);
        request.cacheEnabled = cacheEnabled;
        return request;
    }

    /**
     * 只通过 pId 创建请求，不做其他操作
     */
    public static ShareResourceRequest createWithoutOptions(String pId,
                                                             Callback<ResourceDetail> callback) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("pId", pId);

        Builder<ResourceDetail> builder = new Builder<>();
        builder.setMd5("/share");
        builder.setHeaders(headers);
        builder.setCallback(callback);

        return new ShareResourceRequest(builder);
    }

    /**
     * 设置缓存数据
     */
    public void setCacheInfo(String key, String value) {
        // Must be called before the response is parsed for the rename to take place.
        this.cacheKey = key;
        this.cacheValue = value;
    }

    @Override
    public ResourceDetail parseResponse(okhttp3.Response response, String content) throws Exception {

        JsonObject jsonObject = parseJson(content).getAsJsonObject();

        JsonObject dataObject = jsonObject.getAsJsonObject("data");

        if (dataObject == null) {
            return null;
        }

        // The detail sits one level deeper, at data.data; only the outer object is checked for
        // null here.
        ResourceDetail resourceDetail = JsonHelper.fromJson(dataObject.getAsJsonObject("data"),
                ResourceDetail.class);

        // The resource type is computed from the download address rather than taken from the
        // reply.
        resourceDetail.setResType(StringUtils.getFileType(resourceDetail.getDownloadAddress()));

        if (!TextUtils.isEmpty(cacheKey))
            ShareHelper.renameFastDownloadFile(cacheKey, cacheValue);

        return resourceDetail;
    }
}
