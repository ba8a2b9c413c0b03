/*
 * Sends a one-time request, but only when the device's country code is Indonesia. On success it
 * records the flag indonesia_tkdn_request in app preferences, and later calls then return at once.
 * A failed request leaves the flag unset, so the next migrateIfNeeded call tries again. Parsing
 * returns the raw response text unchanged.
 */
package app.net.request;

import android.text.TextUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import app.net.BaseRequest;
import app.storage.prefs.SystemInfo;
import app.util2.PrefsStore;

public class IndonesiaTkdnRequest extends BaseRequest {

    public IndonesiaTkdnRequest(int method, String url, Callback callback) {
        super(method, url, callback);
    }

    public static void migrateIfNeeded() {
        if (PrefsStore.getBooleanFromAppPrefs(NineAppsApplication.getContext(), "indonesia_tkdn_request", false)) {
            return;
        }

        // Get the country code
        String countryCode = SystemInfo.getCountryCode(NineAppsApplication.getContext());

        // Only for Indonesia
        if (TextUtils.isEmpty(countryCode) || !"id".equalsIgnoreCase(countryCode.trim())) {
            return;
        }

        // Send the Indonesia TKDN request
        IndonesiaTkdnRequest request = new IndonesiaTkdnRequest(1, "http://for_migrate_only",
                new Callback<String>() {
                    @Override
                    public void onResponseSuccess(String data, Object extra, boolean isCache) {
                        PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "indonesia_tkdn_request", true);
                    }

                    @Override
                    public void onResponseFailure(Exception exception, Object extra) {
                    }
                }
        );
        request.send();
    }

    @Override
    public Object parseResponse(okhttp3.Response response, String responseText) throws Exception {
        // parseBody's return value is ignored; a subclass overriding it can inspect the body, but
        // the caller always receives responseText unless parseBody throws.
        parseBody(response, responseText);

        return responseText;
    }

    public String parseBody(okhttp3.Response response, String body) throws Exception {
        return body;
    }

}
