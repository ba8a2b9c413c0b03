/*
 * Decrypts the "data" field of successful JSON responses before they reach the caller. The body is
 * read once as text, and the call's outcome is reported to the event manager from the "status"
 * field. A new body holding the rewritten JSON then replaces the consumed one. If any step throws,
 * the raw text that was read is put back as the body.
 */
package network.interceptor;

import android.text.TextUtils;

import lib.core.feature.security.crypto.ResponseDecryptor;
import app.util.Logger;

import com.ixnobex.feature.network.okhttp.OkHttpEventManager;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DecryptInterceptor implements Interceptor
{
    public ResponseDecryptor decryptor;
    public OkHttpEventManager eventManager;

    public DecryptInterceptor(ResponseDecryptor decryptor, OkHttpEventManager eventManager)
    {
        this.decryptor = decryptor;
        this.eventManager = eventManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Returns the chain's result as is when it is null, isSuccessful() is false, or no decryptor is set.
        if ((response == null) || !response.isSuccessful() || (decryptor == null))
        {
            return response;
        }

        String rawData = null;
        try
        {
            rawData = response.body().string();
            JSONObject rawJson = new JSONObject(rawData);
            // A missing status counts as 1, so a body without a status reports success, while
            // {"status":0} reports failure.
            int status = rawJson.optInt("status", 1);
            boolean success = status == 1;
            eventManager.onSuccessCall(chain.call(), success);

            // The "data" field is decrypted and replaced by its parsed JSON value
            String dataString = rawJson.optString("data", "");
            if (!TextUtils.isEmpty(dataString))
            {
                dataString = decryptor.decrypt(dataString);
                // Decrypted text is parsed as a JSON value, so an object, array, number or string
                // can land in "data". Empty decrypted text becomes "".
                Object value = TextUtils.isEmpty(dataString) ? "" : new JSONTokener(dataString).nextValue();
                rawJson.putOpt("data", value);
            }
            String decodedData = rawJson.toString();
            Logger.debug("INemoService", String.format("receive raw data: %s", decodedData));
            // string() consumed the original body, so a fresh one must be built; only its content
            // type is reused.
            ResponseBody newBody = ResponseBody.create(response.body().contentType(), decodedData);
            response = response.newBuilder().body(newBody).build();
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.debug("INemoService", "phase raw data: failed " + e.getMessage());
            ResponseBody newBody = ResponseBody.create(response.body().contentType(), rawData);
            response = response.newBuilder().body(newBody).build();
        }
        return response;
    }
}
