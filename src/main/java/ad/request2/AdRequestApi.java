/*
 * Retrofit declarations of the two ad fetch calls, both form-encoded POSTs returning the same
 * wrapped entity. Their paths start with a slash, so Retrofit resolves them from the host root and
 * drops any path in the base URL.
 */
package ad.request2;

import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdRequestApi {
    @FormUrlEncoded
    @POST("/api/adx/adx/get")
    Call<BaseRequestEntity<ApiAdEntity>> fetchAdxAds(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/welcome/dsp/ad")
    Call<BaseRequestEntity<ApiAdEntity>> fetchWelcomeAds(@FieldMap Map<String, String> params);

}
