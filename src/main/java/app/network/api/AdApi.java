/*
 * Retrofit interface with one form-encoded POST that sends an app bundle and resumes a Kotlin
 * coroutine continuation with the ad link response.
 */
package app.network.api;

import com.prinerel.model.ad.AdLink;

import network.response.ApiResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdApi {

    @FormUrlEncoded
    @POST("/api/dsp/appstore/ad_info")
    Object fetchAdInfo(@Field("bundle") String bundle, Continuation<? super ApiResponse<AdLink>> continuation);

}
