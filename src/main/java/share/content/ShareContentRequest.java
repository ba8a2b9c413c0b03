/*
 * Builds the share-content request from a ShareRequestParam and parses its JSON reply.
 * createWithExtras copies the param's fields into a query-parameter map, fills empty values with
 * defaults, merges the shared base parameters, and appends everything to the share host URL;
 * create makes the same call with no extras. The param object is kept on the built request.
 * parseResponse turns a reply whose code is "0" into a ShareContent read from its data object.
 */
package share.content;

import android.text.TextUtils;

import app.storage.prefs.SystemInfo;
import app.net.host.HostConfig;
import app.net.BaseRequest;
import app.net.RequestParams2;
import app.util2.UrlBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.share.bean.ShareContent;
import com.mobile.indiapp.biz.share.bean.ShareRequestParam;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ShareContentRequest extends BaseRequest {
    /**
     * The param this request was built from, set by createWithExtras after construction.
     */
    public ShareRequestParam requestParam;

    public ShareContentRequest(int method, String url, Callback callback) {
        super(method, url, callback);
    }

  	public static ShareContentRequest create(ShareRequestParam param, BaseRequest.Callback callback) {
        return createWithExtras(param, callback, null);
    }

    public static ShareContentRequest createWithExtras(ShareRequestParam param, BaseRequest.Callback callback, Map<String, String> extraInfo) {
        String appName = param.getAppName();
        String activityName = param.getActivityName();
        String publishId = param.getPublishId();
        String resourceType = param.getResourceType();
        String entrance = param.getEntrance();
        String appSize = param.getAppSize();
        String imgUrl = param.getImgUrl();
        String shareTimes = param.getShareTimes();
        String packageId = param.getPackageId();
        String markDesc = param.getMarkDesc();
        String markDescSec = param.getMarkDescSec();

        Map<String, String> requestParams = new HashMap<String, String>();

        {
          // Unlike the fields below, these three get no default for empty input.
          requestParams.put("activityName", activityName);
          requestParams.put("resourceType", resourceType);
          requestParams.put("entrance", entrance);

          // Empty or null optional fields are sent as an empty value rather than left out, so
          // every key from here on except appName is always present.
          if (TextUtils.isEmpty(publishId)) {
              publishId = "";
          }
          requestParams.put("publishId", publishId);

          if (TextUtils.isEmpty(packageId)) {
              packageId = "";
          }
          requestParams.put("packageId", packageId);

      	  String packageName = SystemInfo.getPackageName(NineAppsApplication.getContext());
          requestParams.put("packageName", packageName);

          // appName is UTF-8 encoded before the URL is built and is added only when non-empty; an
          // empty name leaves the key out entirely.
          try {
              if (!TextUtils.isEmpty(appName)) {
                  appName = URLEncoder.encode(appName, "UTF-8");
                  if (TextUtils.isEmpty(appName)) {
                      appName = "";
                  }
                  requestParams.put("appName", appName);
              }
          } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
          }

          if (TextUtils.isEmpty(appSize)) {
              appSize = "";
          }
          requestParams.put("appSize", appSize);

          if (TextUtils.isEmpty(imgUrl)) {
              imgUrl = "";
          }
          requestParams.put("imgUrl", imgUrl);

          // Unlike the other fields, a missing share count defaults to "1" rather than to an empty
          // string.
          if (TextUtils.isEmpty(shareTimes)) {
              shareTimes = "1";
          }
          requestParams.put("shareTimes", shareTimes);

          if (TextUtils.isEmpty(markDesc)) {
              markDesc = "";
          }
          requestParams.put("markDesc", markDesc);

          if (TextUtils.isEmpty(markDescSec)) {
              markDescSec = "";
          }
          requestParams.put("markDescSec", markDescSec);
        }

        // Base parameters are merged last, so any base key with the same name as a share key
        // overwrites it.
        Map<String, String> baseParams = RequestParams2.getBaseParams();
        if (baseParams != null) {
            requestParams.putAll(baseParams);
        }

        String url = HostConfig.getShareHost() + "/samplestore/share";
        // UrlBuilder attaches all the collected parameters to the share endpoint's URL.
        String actualUrl = UrlBuilder.buildUrl(url, requestParams);

        ShareContentRequest request = new ShareContentRequest(1, actualUrl, callback);
        request.requestParam = param;
        return request;
    }

    @Override
    public ShareContent parseResponse(Response body, String text) throws Exception {
        // A null response yields null before the text is parsed.
        if (body == null) {
            return null;
        }

        JsonElement element = jsonParser.parse(text);
        if(element == null){
            return null;
        }

        ShareContent content = null;
        JsonObject resObj = element.getAsJsonObject();
        if(resObj !=null ) {
            // Only code "0" counts as success; any other code leaves content null. The data object
            // is deserialized with the inherited Gson instance.
            String code = resObj.get("code").getAsString();
            if (code.equals("0")) {
                JsonObject json = resObj.getAsJsonObject("data");

                content = gson.fromJson(json, ShareContent.class);
                if (content == null) {
                    return null;
                }
            }
        }

        return content;
    }
}
