package app.network.api;

import com.prinerel.http.model.PushResult;

import n.Call;

import n.w.Field;
import n.w.FormUrlEncoded;
import n.w.POST;

public interface PushTopicApi {

    @FormUrlEncoded
    @POST("/fapi/fcm/device/sub_fcm_topic_async")
    Call<PushResult> subscribeFcmTopic(@Field("ftk") String fcmToken, @Field("ftype") String fcmType);

}
