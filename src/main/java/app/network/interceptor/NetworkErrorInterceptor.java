package app.network.interceptor;

import android.accounts.NetworkErrorException;

import app.core.json.JsonUtils;
import app.util2.NetworkUtils;

import com.prinerel.net.ResponseEntity;
import com.mobile.indiapp.common.NineAppsApplication;

import k.Interceptor;
import k.Request;
import k.Response;
import k.ResponseBody;

import okhttp3.Protocol;

/**
 * Converts exceptions to data to simplify subsequent processing.
 */
public final class NetworkErrorInterceptor implements Interceptor {

    /**
     * Never reset here, so a failure with no server status, such as no network, reports the last
     * stored code, or -1 if none is stored yet.
     */
    public int lastErrorCode = -1;

    @Override
    public Response intercept(Chain chain) {
        try {
            Request request = chain.p();
            if (!NetworkUtils.isNetworkAvailable(NineAppsApplication.getContext())) {
                throw new NetworkErrorException("no network");
            }
            Response res = chain.proceed(request);
            if (!res.w()) {
                lastErrorCode = res.t();
                throw new RuntimeException("server: " + res.x());
            }
            return res;
        } catch (Exception e) {
            ResponseEntity errorResult = new ResponseEntity();
            errorResult.errorCode = lastErrorCode;
            errorResult.data = null;
            ResponseBody body = ResponseBody.create(null, JsonUtils.toJson(errorResult));
            Response.Builder builder = new Response.Builder();
            builder.request(chain.p());
            builder.protocol(Protocol.HTTP_1_1);
            String message = e.getMessage();
            if (message == null) {
                message = "Unknown error, code: " + lastErrorCode;
            }
            builder.a(message);
            builder.body(body);
            builder.code(200);
            Response response = builder.a();
            return response;
        }
    }
}
