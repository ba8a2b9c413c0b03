/*
 * Sends a Facebook token to the third-party login endpoint as request headers with an empty body.
 * create assembles the headers and builder settings. parseResponse turns the response's
 * data.userInfo into a UserProfile with the session id from data, saves that JSON through
 * UserProfileStore and records the login time.
 */
package app.ugc.album.request;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.update.WirelessGuard;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.Map;

import app.album.local.UserProfileStore;
import okhttp3.Response;

public class FacebookLoginRequest extends CacheRequest<UserProfile> {

  public FacebookLoginRequest(CacheRequest.Builder<UserProfile> builder) {
    super(builder);
  }

  public static FacebookLoginRequest create(String tokenId, BaseRequest.Callback callback) {
    Map<String, String> headers = new HashMap<>();
    headers.put("token", WirelessGuard.getInstance().emptyOrNull(tokenId));
    // The login details travel only in these two headers; the body set below is empty.
    headers.put("type", "facebook");

    CacheRequest.Builder<UserProfile> builder=new CacheRequest.Builder<>();
    builder.setMd5("/ugc/loginWithThirdPartyAccount");
    builder.setMethod(2);
    builder.setHeaders(headers);
    builder.setContent("");
    builder.setClearCache(true);
    builder.setCallback(callback);

    return new FacebookLoginRequest(builder);
  }

  @Override
  public UserProfile parseResponse(Response responseBody, String bodyStr) throws Exception {
    try {
      JsonElement responseElement = jsonParser.parse(bodyStr);
      if (responseElement == null) return null;

      JsonObject rootObject = responseElement.getAsJsonObject();
      JsonObject dataObject = rootObject.getAsJsonObject("data");
      if (dataObject == null) return null;

      // The user fields and the session id sit at different levels: userInfo is nested inside
      // data, while sessionId is a sibling of it.
      JsonObject userObject = dataObject.getAsJsonObject("userInfo");

      UserProfile profile = gson.fromJson(userObject, UserProfile.class);
      profile.setSessionId(dataObject.get("sessionId").getAsString());

      if (profile != null) {
        // Copies sessionId into the userInfo object so the stored profile JSON carries the session
        // together with the user fields.
        userObject.addProperty("sessionId", profile.getSessionId());
        String profileJson = userObject.toString();
        UserProfileStore.getInstance().saveProfile(profileJson, NineAppsApplication.getContext());
        UserProfile.updateUserLoginTime(System.currentTimeMillis());
      }

      return profile;
    } catch(Exception e) {
      return null;
    }
  }
}
