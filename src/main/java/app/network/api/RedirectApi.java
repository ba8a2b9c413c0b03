package app.network.api;

import com.prinerel.model.RedirectInfo;

import n.Call;

import n.w.Field;
import n.w.FormUrlEncoded;
import n.w.POST;

public interface RedirectApi {

    @FormUrlEncoded
    @POST("/api/appstore_api/redirect/down")
    Call<RedirectInfo> fetchRedirectInfo(@Field("old_url") String oldUrl);

}
