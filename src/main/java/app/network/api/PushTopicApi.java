/*
 * Retrofit interface that posts an FCM token and type and returns a Call, which the caller must
 * execute or enqueue to get a PushResult.
 */
package app.network.api;

import com.prinerel.http.model.PushResult;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushTopicApi {

    @FormUrlEncoded
    @POST("/fapi/fcm/device/sub_fcm_topic_async")
    Call<PushResult> subscribeFcmTopic(@Field("ftk") String fcmToken, @Field("ftype") String fcmType);

}
