/*
 * Fetches banner ads for an ad plugin request and reports the outcome through the request's
 * callback. request builds a flat map of string fields from the request, device state and the
 * request's content. It then enqueues fetchAdxAds on the cached primary service, whose filter
 * encrypts that map before sending. The response callback ends in one call: onResponse with a
 * non-empty ad list, or onFailure with a code taken from the transport, the HTTP status or the
 * server's status field.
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

public class BannerAdPlugin implements INativeAdPlugin {

    /**
     * Formats the local time as hours and minutes, e.g. "14:05" at five past two in the afternoon.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Static, so the package check runs once per process for this class and every later request
     * reuses the result. Each plugin class keeps its own copy.
     */
    public static String gpInstalledFlag;

    @Override
    public void request(final AdPluginRequest request) {
        Map<String, String> params = new HashMap<>();
        params.put("bundle", request.getPackageName());
        params.put("local_time", timeFormat.format(new Date()));
        // A count below one, such as 0 or -3, is raised to 1 on the request object itself. The
        // caller sees the change, and the server is asked for "1".
        if (request.getMaxCount() < 1) {
            request.setMaxCount(1);
        }
        params.put("count", request.getMaxCount() + "");
        params.put("ad_type", "banner");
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
        // Test mode sets ipjx to "1". The content map entries copied below are written later and
        // can replace it.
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
        // Each content map entry is copied in after the fixed fields, so an entry with the same
        // key, such as count, overrides the value set above.
        if (request.getContent() != null && request.getContent().getMap() != null && !request.getContent().getMap().isEmpty()) {
            for (String key : request.getContent().getMap().keySet()) {
                // A no-adult flag of "1" also forces ipjx to "1". The flag itself is still
                // forwarded on the next line.
                if ("key_ad_scenes_no_adult".equals(key) && "1".equals(request.getContent().getMap().get(key))) {
                    params.put("ipjx", "1");
                }
                params.put(key, request.getContent().getMap().get(key));
            }
        }
        // Set after the map copy, so the User-Agent field always holds the value read here,
        // whatever the content map contains.
        params.put("User-Agent", AndroidUtil.getUserAgentThreadSafely(ServiceLocator.get(ClientInfo.class).getContext()));

        Call<BaseRequestEntity<ApiAdEntity>> call = RequestServices.getPrimaryService().fetchAdxAds(params);
        call.enqueue(new Callback<BaseRequestEntity<ApiAdEntity>>() {
            @Override
            public void onFailure(Call<BaseRequestEntity<ApiAdEntity>> call, Throwable t) {
                // Any transport failure is reported as code 2, whatever its cause.
                if (request.getCallback() != null) {
                    request.getCallback().onFailure(2, "network error");
                }
            }

            @Override
            public void onResponse(Call<BaseRequestEntity<ApiAdEntity>> call, Response<BaseRequestEntity<ApiAdEntity>> response) {
                // When the call is not successful or has no body, the HTTP code is passed on as the failure code.
                if (!response.isSuccessful() || response.body() == null) {
                    if (request.getCallback() != null) {
                        request.getCallback().onFailure(response.code(), "response error");
                    }
                    return;
                }
                BaseRequestEntity<ApiAdEntity> apiAdEntityBaseRequestEntity = response.body();
                // A status other than 1 is passed on as the failure code, e.g. status 0 gives
                // onFailure(0, "server return error").
                if (apiAdEntityBaseRequestEntity.getStatus() != 1 || apiAdEntityBaseRequestEntity.getData() == null) {
                    if (request.getCallback() != null) {
                        request.getCallback().onFailure(apiAdEntityBaseRequestEntity.getStatus(), "server return error");
                    }
                } else {
                    ApiAdEntity adEntity = apiAdEntityBaseRequestEntity.getData();
                    List<AdPluginObject> ads = adEntity.ads;
                    // Reached only with status 1, so an empty or missing ad list is reported as
                    // onFailure(1, "server return error").
                    if (ads == null || ads.isEmpty()) {
                        if (request.getCallback() != null) {
                            request.getCallback().onFailure(response.body().getStatus(), "server return error");
                        }
                    } else {
                        if (request.getCallback() != null) {
                            request.getCallback().onResponse(ads);
                        }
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
