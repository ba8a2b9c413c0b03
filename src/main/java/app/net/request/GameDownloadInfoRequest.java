/*
 * Fetches download info for a game by id and copies selected top-level reply fields into a
 * ResourceDetail. It extends BaseRequest directly and builds a full URL on the game host itself,
 * instead of handing a path to a cache builder.
 */
package app.net.request;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.ResourceDetail;

import app.net.BaseRequest;
import app.net.host.HostConfig;

public class GameDownloadInfoRequest extends BaseRequest<ResourceDetail> {

    public GameDownloadInfoRequest(String url, Callback<ResourceDetail> callback) {
        super(1, url, callback);
    }

    public static GameDownloadInfoRequest create(String gameID, Callback<ResourceDetail> callback){
        String url = HostConfig.getNineGameHost() + "/downloadinfo.html?ch=kd99&gameId=";
        // The game id is appended raw as the last query value, so an id of "77" ends the URL with
        // "gameId=77".
        url = url + gameID;

        return new GameDownloadInfoRequest(url, callback);
    }

    @Override
    public ResourceDetail parseResponse(okhttp3.Response responseBody, String content) throws Exception {
        JsonObject root = jsonParser.parse(content).getAsJsonObject();
        ResourceDetail appDetails = new ResourceDetail();
        // A reply without "appUrl" gives null. Once "appUrl" is present, appName, pkgName,
        // versionCode, fileSize and appIconUrl are read as well, and a missing one throws.
        if (!root.has("appUrl"))
            return null;
        appDetails.setFileName(root.get("appName").getAsString());
        appDetails.setPackageName(root.get("pkgName").getAsString());
        appDetails.setDownloadAddress(root.get("appUrl").getAsString());
        appDetails.setVersionCode(root.get("versionCode").getAsString());
        appDetails.setSize(root.get("fileSize").getAsString());
        appDetails.setIcon(root.get("appIconUrl").getAsString());
        // Publish id and resource type are set to 0 whatever the reply holds.
        appDetails.setPublishId(0);
        appDetails.setResType(0);
        return appDetails;
    }
}
