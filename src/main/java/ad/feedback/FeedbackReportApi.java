/*
 * Retrofit declaration of the form-encoded ad report call. Its relative path is resolved against
 * the base URL of the builder that creates it.
 */
package ad.feedback;

import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackReportApi {

    @FormUrlEncoded
    @POST("api/tracker/tracking/ad_report")
    Call<BaseRequestEntity<ApiAdEntity>> reportAd(@FieldMap Map<String, String> params);

}
