/*
 * Fetches native ads from the secondary service's welcome endpoint and hands the whole response
 * entity to the request's callback. request builds a flat string map from the request, device
 * state and content flags. It then enqueues fetchWelcomeAds on the cached secondary service, whose
 * filter encrypts the map. Unlike the other plugins, it reports unknown-host failures with a code
 * of their own. On success it calls onResponseAll with the entity, even when the ad list is empty.
 */
package ad.request2;

import android.text.TextUtils;

import com.ixnobex.feature.adshark.utils.AbilitySupport;
import app.ads.AdUtils;
import app.library.base.common.api.ClientInfo;
import app.base.core.service.locator.ServiceLocator;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.AdPluginRequest;
import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.feature.ad.plugin.INativeAdPlugin;
import com.ixnobex.feature.adshark.utils.AndroidUtil;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NativeAdPlugin implements INativeAdPlugin {

    /**
     * Used for local_time: at 23:07 local time the field is "23:07".
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Set on the first request and reused by every later one in the process. It is separate from
     * the same-named fields of the other plugins.
     */
    public static String gpInstalledFlag;

    @Override
    public void request(final AdPluginRequest request) {
        Map<String, String> params = new HashMap<>();
        params.put("bundle", request.getPackageName());
        params.put("local_time", timeFormat.format(new Date()));
        // A maxCount of 0 or less is replaced by 1 on the request object, so later readers of the
        // request see 1 as well.
        if (request.getMaxCount() < 1) {
            request.setMaxCount(1);
        }
        params.put("count", request.getMaxCount() + "");
        params.put("ad_type", "native");
        params.put("unitid", request.getUnitid());
        params.put("api_ver", "2.0");
        if (TextUtils.isEmpty(gpInstalledFlag)) {
            if (AdUtils.isPackageInstalled(AbilitySupport.getInstance().getSupport().getContext(), "com.android.vending")) {
                gpInstalledFlag = "1";
            } else {
                gpInstalledFlag = "0";
            }
        }
        params.put("gp_installed", gpInstalledFlag);
        if (AbilitySupport.getInstance().getSupport() != null && AbilitySupport.getInstance().getSupport().isTestMode()) {
            params.put("ipjx", "1");
        }

        if (request.getContent() != null) {
            String contentJson = request.getContent().toJson();
            if (contentJson != null) {
                try {
                    params.put("content", URLEncoder.encode(contentJson, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(request.getRequestId())) {
            params.put("req_id", request.getRequestId());
        }
        // Default taken from the content's video flag. A video_support_native entry of "1" below
        // replaces it with "1".
        if (request.getContent() != null) {
            params.put("video_support", request.getContent().isSupportVideo() ? "1" : "0");
        }
        if (request.getContent() != null && request.getContent().getMap() != null && !request.getContent().getMap().isEmpty()) {
            for (String key : request.getContent().getMap().keySet()) {

                // The order of these checks matters. video_support_native is consumed whatever its
                // value. A no-adult flag of "1" sets ipjx and is not forwarded, while the flag
                // with any other value falls through and is copied as is. Every remaining entry
                // overwrites any fixed field with the same key.
                if ("video_support_native".equals(key) && "1".equals(request.getContent().getMap().get(key))) {
                    params.put("video_support", "1");
                    continue;
                }

                if ("key_ad_scenes_no_adult".equals(key) && "1".equals(request.getContent().getMap().get(key))) {
                    params.put("ipjx", "1");
                    continue;
                }

                if ("video_support_native".equals(key)) {
                    continue;
                }

                params.put(key, request.getContent().getMap().get(key));
            }
        }
        // Written after the map copy, so this value replaces any User-Agent entry from the
        // content.
        params.put("User-Agent", AndroidUtil.getUserAgentThreadSafely(ServiceLocator.get(ClientInfo.class).getContext()));

        Call<BaseRequestEntity<ApiAdEntity>> call = RequestServices.getSecondaryService().fetchWelcomeAds(params);
        call.enqueue(new Callback<BaseRequestEntity<ApiAdEntity>>() {
            @Override
            public void onFailure(Call<BaseRequestEntity<ApiAdEntity>> call, Throwable t) {
                if (request.getCallback() != null) {
                    // Matches on the throwable's message text, so only failures whose message
                    // contains UnknownHostException get code 12. Every other failure, including
                    // one with a null throwable or message, gets code 2.
                    if (t != null && t.getMessage() != null && t.getMessage().contains("UnknownHostException")) {
                        request.getCallback().onFailure(12, "network error");
                    } else {
                        request.getCallback().onFailure(2, "network error");
                    }
                }
            }

            @Override
            public void onResponse(Call<BaseRequestEntity<ApiAdEntity>> call, Response<BaseRequestEntity<ApiAdEntity>> response) {
                // When the call is not successful or has no body, the HTTP code is passed on as the failure code.
                if (!response.isSuccessful() || response.body() == null) {
                    if (request.getCallback() != null) {
                        // For example, an HTTP 404 is reported as onFailure(404, "response
                        // error").
                        request.getCallback().onFailure(response.code(), "response error");
                    }
                    return;
                }
                BaseRequestEntity<ApiAdEntity> apiAdEntityBaseRequestEntity = response.body();
                // Any status other than 1 is passed on as the failure code, e.g. status 0 gives
                // onFailure(0, "server return error").
                if (apiAdEntityBaseRequestEntity.getStatus() != 1 || apiAdEntityBaseRequestEntity.getData() == null) {
                    if (request.getCallback() != null) {
                        request.getCallback().onFailure(apiAdEntityBaseRequestEntity.getStatus(), "server return error");
                    }
                } else {
                    ApiAdEntity adEntity = apiAdEntityBaseRequestEntity.getData();
                    List<AdPluginObject> ads = adEntity.ads;
                    if (request.getCallback() != null) {
                        // The full entity is delivered with no check on its ad list, so the
                        // callback receives it even when ads is null or empty.
                        request.getCallback().onResponseAll(adEntity);
                    }
                }

            }
        });
    }

    @Override
    public String getPlatform() {
        return "adshark";
    }

}
