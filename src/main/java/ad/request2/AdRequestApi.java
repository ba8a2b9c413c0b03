package ad.request2;

import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import n.Call;
import n.w.FieldMap;
import n.w.FormUrlEncoded;
import n.w.l_2;

/**
 * Ad fetch endpoints. The service's param filter encrypts the fields before sending.
 */
public interface AdRequestApi {
    /**
     * Used by the banner, interstitial and simple native plugins through the primary service.
     */
    @FormUrlEncoded
    @l_2("/api/adx/adx/get")
    Call<BaseRequestEntity<ApiAdEntity>> fetchAdxAds(@FieldMap Map<String, String> params);

    /**
     * Used only by NativeAdPlugin, through the secondary service.
     */
    @FormUrlEncoded
    @l_2("/api/welcome/dsp/ad")
    Call<BaseRequestEntity<ApiAdEntity>> fetchWelcomeAds(@FieldMap Map<String, String> params);

}
