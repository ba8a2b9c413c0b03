/*
 * Fetches a user's profile and one page of their albums from the UGC host, sending session id,
 * user id, page and size as parameters. parseResponse accepts only HTTP 200 replies with a "data"
 * object. It maps data.userInfo to a UserProfile and attaches the session id the server returns.
 * It maps data.myAlbums.albumList to a list of AppAlbum, records the login time and returns the
 * profile and list as a pair. Any exception yields null.
 */
package app.ugc.album.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.UserProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class UserAlbumsRequest extends CacheRequest {
    public UserAlbumsRequest(Builder builder) {
        super(builder);
    }

    public static UserAlbumsRequest create(String sessionId, String uid, int page, int size,
                                           BaseRequest.Callback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("uid", uid);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        builder.setPath("/ugc/user/albums");
        builder.setParams(params);
        builder.setUgcHost(true);
        builder.setCallback(callback);
        return new UserAlbumsRequest(builder);
    }

    @Override
    public androidx.core.util.Pair<UserProfile, List<AppAlbum>> parseResponse(Response responseBody, String response) throws Exception {
        try {
            JsonElement jsonElement = jsonParser.parse(response);
            // The status check comes after parsing, so a non-200 reply with a malformed body lands
            // in the catch instead; both cases give null.
            if (jsonElement != null && responseBody.code() == 200) {
                JsonObject data = jsonElement.getAsJsonObject().getAsJsonObject("data");
                if (data == null) {
                    return null;
                }
                JsonObject userInfo = data.getAsJsonObject("userInfo");
                // A missing "userInfo" makes Gson return null, the next line then throws, and the
                // result is null.
                UserProfile profile = gson.fromJson(userInfo, UserProfile.class);
                // The profile takes the session id from the reply, which may differ from the one
                // that was sent.
                profile.setSessionId(data.get("sessionId").getAsString());
                JsonArray albumList = data.getAsJsonObject("myAlbums").getAsJsonArray("albumList");
                // The anonymous TypeToken subclass keeps the generic List<AppAlbum> type for Gson;
                // plain List.class would give maps instead of AppAlbum objects.
                List<AppAlbum> albums = gson.fromJson(albumList, new TypeToken<List<AppAlbum>>() {}.getType());
                // The login time is recorded only after profile and albums have both been parsed,
                // so a failed parse leaves it unchanged.
                UserProfile.updateUserLoginTime(System.currentTimeMillis());
                return new androidx.core.util.Pair<>(profile, albums);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
