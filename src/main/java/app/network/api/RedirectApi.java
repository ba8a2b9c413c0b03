/*
 * Retrofit interface that posts an old download URL and returns a Call for its redirect
 * information.
 */
package app.network.api;

import com.prinerel.model.RedirectInfo;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RedirectApi {

    @FormUrlEncoded
    @POST("/api/appstore_api/redirect/down")
    Call<RedirectInfo> fetchRedirectInfo(@Field("old_url") String oldUrl);

}
