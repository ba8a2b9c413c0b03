package com.ixnobex.feature.ad.mediator.impl;

import com.ixnobex.feature.ad.mediator.entity.PlacementListEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The mediation config request: the placements and their ad units, from the given address.
 */
public interface IAdManagerReq {
    @FormUrlEncoded
    @POST
    Call<BaseRequestEntity<PlacementListEntity>> reqConfig(@Url String url, @FieldMap Map<String, String> params);
}
