/*
 * Sends a user's ad report to the server as a one-off request. sendFeedback gathers the reason
 * fields and optional ad identifiers into a map. It builds a fresh service on the primary base URL
 * with a filter that folds that map into one field passed through AesUtils.encryptSafely. It then
 * enqueues the call with empty callbacks, so no outcome reaches the caller.
 */
package ad.feedback;

import ad.request2.AesUtils;
import com.ixnobex.feature.adshark.utils.AbilitySupport;
import network.request.ApiServiceBuilder;
import network.ParamFilter;

import com.google.gson.Gson;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackReporter {

    /**
     * Returns without sending when no support object is registered. textDesc must be non-null,
     * because URLEncoder.encode rejects null.
     */
    public static void sendFeedback(String textDesc, int reasonType, String reqId, String subType, AdPluginObject adInfo) {
        if (AbilitySupport.getInstance().getSupport() == null) {
            return;
        }
        Map<String, String> requestParams = new HashMap<>();
        try {
            requestParams.put("description", URLEncoder.encode(textDesc, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestParams.put("report_type", String.valueOf(reasonType));
        // A null reqId is sent as an empty string, while String.valueOf turns a null subType into
        // the text "null".
        requestParams.put("reqid", reqId == null ? "" : reqId);
        requestParams.put("sub_report_type", String.valueOf(subType));
        if (adInfo != null) {
            requestParams.put("campaign_id", adInfo.getCampaign_id());
            requestParams.put("creative_id", adInfo.getCreative_id());
            requestParams.put("unitid", adInfo.getUnitid());
        }
        // The ad plugins reuse a cached service, but here a new builder and service are made on
        // every report.
        ApiServiceBuilder serviceBuilder = new ApiServiceBuilder(AbilitySupport.getInstance().getSupport().getPrimaryBaseUrl());
        serviceBuilder.setParamFilter(new ParamFilter() {
            // Replaces the parameters with their encrypted JSON form
            @Override
            public boolean filter(String url, Map<String, String> params) {
                String requestString = new Gson().toJson(params);
                requestString = AesUtils.encryptSafely(requestString);
                // Only api_ver and request_data remain, and the original keys survive only inside
                // the JSON. This key is request_data, not the data key used by the ad request
                // filters.
                params.clear();
                params.put("api_ver", "2.0");
                params.put("request_data", requestString);
                return true;
            }
        });
        serviceBuilder.create(FeedbackReportApi.class).reportAd(requestParams).enqueue(new Callback<BaseRequestEntity<ApiAdEntity>>() {
            @Override
            public void onFailure(Call<BaseRequestEntity<ApiAdEntity>> httpCall, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseRequestEntity<ApiAdEntity>> httpCall, Response<BaseRequestEntity<ApiAdEntity>> response) {

            }
        });

    }

}
