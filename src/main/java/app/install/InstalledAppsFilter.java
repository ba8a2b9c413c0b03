/*
 * Decides whether a package name is on a list of apps not to recommend after install. isFiltered
 * first uses the list in memory, then the comma-separated copy in preferences, and when both are
 * empty it sends a request to fetch it. The request's parser lower-cases the fetched value, saves
 * it to preferences and splits it into the list. The callback then replaces the in-memory list, so
 * a lookup made before the response returns false.
 */
package app.install;

import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.ListUtils;
import app.util2.PrefsStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 安装后不推荐应用的包名过滤器
 */
public class InstalledAppsFilter {

    /**
     * Stays null or empty until preferences or a successful response fill it.
     */
    public static List<String> filterList;

    /**
     * Matching compares the lower-cased name with entries split on commas, without trimming. With
     * "com.a.b,com.c.d" stored, "Com.A.B" matches, but with "com.a.b, com.c.d" the second entry
     * keeps its leading space and "com.c.d" does not match.
     */
    public static boolean isFiltered(String packageName) {
        if (ListUtils.isListEmpty(filterList)) {
            String configString = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "InstalledAppsFilter");
            if (!TextUtils.isEmpty(configString)) {
                final String[] values = configString.split(",");
                filterList = Arrays.asList(values);
            }
        }

        if (ListUtils.isListNotEmpty(filterList)) {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }

            return filterList.contains(packageName.toLowerCase());
        } else {
            // Each call made while no list is available sends a new request and returns false.
            loadFilter();
        }

        return false;
    }

    public static void loadFilter() {
        // An empty or null response leaves the old list, and failures are ignored, so the next
        // isFiltered call retries.
        FilterConfigRequest request = FilterConfigRequest.create(new BaseRequest.Callback<List<String>>() {
            @Override
            public void onResponseSuccess(List<String> response, Object tag, boolean fromCache) {
                if (ListUtils.isListNotEmpty(response)) {
                    filterList = response;
                }
            }

            @Override
            public void onResponseFailure(Exception reason, Object tag) {

            }
        });

        request.send();
    }

    public static class FilterConfigRequest extends CacheRequest<List<String>> {

        public FilterConfigRequest(CacheRequest.Builder builder) {
            super(builder);
        }

        /**
         * Platform id 1 and the config key are sent as headers on a cache request for
         * "/config.get".
         */
        public static FilterConfigRequest create(BaseRequest.Callback<List<String>> callback) {
            HashMap<String, String> params = new HashMap<>();
            params.put("platformId", "1");
            params.put("keys", "biz_install_no_recommend");

            CacheRequest.Builder builder = new CacheRequest.Builder<>();
            builder.setMd5("/config.get");
            builder.setHeaders(params);
            builder.setCallback(callback);

            return new FilterConfigRequest(builder);
        }

        @Override
        public List<String> parseResponse(Response response, String rawData) throws Exception {
            JsonElement parseData = parseJson(rawData);
            if (parseData == null) {
                return null;
            }

            // Returns null when the JSON cannot be parsed or lacks the "biz_install_no_recommend"
            // entry under "data". In that case the saved preference is left unchanged.
            JsonObject data = parseData.getAsJsonObject().getAsJsonObject("data");
            List<String> filterList = null;

            if (data != null) {
                if (data.has("biz_install_no_recommend")) {
                    String value = data.get("biz_install_no_recommend").getAsString();
                    if (value != null) {
                        PrefsStore.putStringInAppPrefs(NineAppsApplication.getInstance(), "InstalledAppsFilter", value.toLowerCase());

                        final String[] values = value.toLowerCase().split(",");
                        filterList = Arrays.asList(values);
                    }
                }
            }

            return filterList;
        }
    }
}
