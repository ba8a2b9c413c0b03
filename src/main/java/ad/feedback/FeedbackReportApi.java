package ad.feedback;

import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import n.Call;
import n.w.FieldMap;
import n.w.FormUrlEncoded;
import n.w.l_2;

/**
 * Form-encoded ad report call. Each map entry becomes one form field.
 */
public interface FeedbackReportApi {

    @FormUrlEncoded
    @l_2("api/tracker/tracking/ad_report")
    Call<BaseRequestEntity<ApiAdEntity>> reportAd(@FieldMap Map<String, String> params);

}
