/*
 * An OkHttp interceptor that turns failures into an ordinary HTTP 200 response. Its JSON body is a
 * ResponseEntity with an error code and null data, so callers parse one body shape instead of
 * catching exceptions. A missing network, a non-successful reply and any Exception from later in
 * the chain all end in the same catch block.
 */
package app.network.interceptor;

import android.accounts.NetworkErrorException;

import app.core.json.JsonUtils;
import app.util2.NetworkUtils;

import com.prinerel.net.ResponseEntity;
import com.mobile.indiapp.common.NineAppsApplication;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.Protocol;

/**
 * Converts exceptions to data to simplify subsequent processing.
 */
public final class NetworkErrorInterceptor implements Interceptor {

    /**
     * Status of the last non-successful reply seen by this instance, kept across calls. It stays
     * -1 until such a reply arrives, so a failure with no HTTP status, such as no network, reports
     * whatever code was stored before.
     */
    public int lastErrorCode = -1;

    @Override
    public Response intercept(Chain chain) {
        try {
            Request request = chain.request();
            if (!NetworkUtils.isNetworkAvailable(NineAppsApplication.getContext())) {
                throw new NetworkErrorException("no network");
            }
            Response res = chain.proceed(request);
            if (!res.isSuccessful()) {
                // The code is stored before closing so the catch block can put it into the error
                // body.
                lastErrorCode = res.code();
                res.close();
                throw new RuntimeException("server: " + res.message());
            }
            return res;
        } catch (Exception e) {
            ResponseEntity errorResult = new ResponseEntity();
            errorResult.errorCode = lastErrorCode;
            errorResult.data = null;
            ResponseBody body = ResponseBody.create(null, JsonUtils.toJson(errorResult));
            Response.Builder builder = new Response.Builder();
            builder.request(chain.request());
            builder.protocol(Protocol.HTTP_1_1);
            String message = e.getMessage();
            if (message == null) {
                message = "Unknown error, code: " + lastErrorCode;
            }
            builder.message(message);
            builder.body(body);
            builder.code(200);
            Response response = builder.build();
            return response;
        }
    }
}
