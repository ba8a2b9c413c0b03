package app.network.api;

import com.prinerel.model.ad.AdLink;

import network.response.ApiResponse;

import h.w.Continuation;

import n.w.Field;
import n.w.FormUrlEncoded;
import n.w.POST;

public interface AdApi {

    @FormUrlEncoded
    @POST("/api/dsp/appstore/ad_info")
    Object fetchAdInfo(@Field("bundle") String bundle, Continuation<? super ApiResponse<AdLink>> continuation);

}
