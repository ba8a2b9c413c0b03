/*
 * Fetches one page of home feed data and turns the JSON reply into a HomeData bean. create puts
 * the page, reload flag, device uid and caller's meta string into the header map. parseResponse
 * reads the code and data fields, then copies the page's batchId onto each banner and onto each
 * app inside items that have a special block. The last reply code is kept in a static field shared
 * by all instances.
 */
package app.net.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.bean.HomeData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.common.NineAppsApplication;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.HttpClientProvider;
import app.storage.prefs.SystemInfo;
import trace.TraceLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeDataRequest extends CacheRequest<HomeData> {

    /**
     * Static and overwritten by each reply that parses, so it holds the code of the last page
     * parsed by any instance; it reads 200 until the first one arrives.
     */
    public static int responseCode = 200;
    public int page = 1; // 请求的第几页数据
    public boolean reload;

    public HomeDataRequest(Builder<HomeData> builder) {
        super(builder);
    }

    public static HomeDataRequest create(BaseRequest.Callback<HomeData> callback, int page, boolean searchCache,
                                         int reload, String localHeadRepCard) {
        Map<String, String> headers = new HashMap<>();
        headers.put("page", String.valueOf(page));
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");
        headers.put("sid", SystemInfo.getUid(NineAppsApplication.getContext()));
        headers.put("meta", localHeadRepCard);
        headers.put("reload", String.valueOf(reload));
        Builder<HomeData> builder = new Builder();
        builder.setHeaders(headers);
        // The searchCache argument is passed through as the clear-cache flag exactly as given.
        builder.setClearCache(searchCache);
        builder.setMd5("/api/appstore_api/page/home/");
        builder.setCallback(callback);
        HomeDataRequest request = new HomeDataRequest(builder);
        // Set after construction because the builder has no page field; callers read it to know
        // which page this request asked for.
        request.page = page;
        return request;
    }

    @Override
    public HomeData parseResponse(okhttp3.Response response, String data) {
        TraceLogger.getInstance().log("HomeDataRequest -> parseResponse -> " + data);
        // A null response, one failing isSuccessful(), or an empty body returns null without parsing.
        if (response == null || !response.isSuccessful() || TextUtils.isEmpty(data)) {
            return null;
        }

        JsonElement je = parseJson(data);
        if (je == null) {
            // An unparseable body is reported to the HttpClientProvider manager, and the method
            // then falls through to the final return null.
            HttpClientProvider.getInstance().getManager().onParseError(this);
        } else {
            // Expects the root to be an object with an integer code; a reply without code throws
            // here before data is read.
            responseCode = je.getAsJsonObject().getAsJsonPrimitive("code").getAsInt();

            JsonObject jsonData = je.getAsJsonObject().getAsJsonObject("data");

            HomeData homeData = gson.fromJson(jsonData, HomeData.class);
            if (homeData == null) {
                return null;
            }

            List<DiscoverBanner> bannerList = homeData.banner;
            if (bannerList != null) {
                for (DiscoverBanner discoverBanner : bannerList) {
                    discoverBanner.setBatchId(homeData.batchId);
                }
            }

            List<HomeDataItem> itemList = homeData.items;
            if (itemList != null) {
                for (HomeDataItem homeDataItem : itemList) {
                    // Items without a special block are skipped; for the rest, getApps must return
                    // a non-null list, since it is iterated directly.
                    if (homeDataItem.special == null) {
                        continue;
                    }
                    List<AppDetails> appList = homeDataItem.special.getApps();
                    for (AppDetails appDetails : appList) {
                        appDetails.setBatchId(homeData.batchId);
                    }
                }
            }
            return homeData;
        }
        return null;
    }
}
