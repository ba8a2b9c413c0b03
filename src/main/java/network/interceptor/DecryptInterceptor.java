package network.interceptor;

import android.text.TextUtils;

import lib.core.feature.security.crypto.ResponseDecryptor;
import lib.core.util.common.log.Logger;

import com.ixnobex.feature.network.okhttp.OkHttpEventManager;

import java.io.IOException;

import k.b0;
import k.c0;
import k.u;
import k.z;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Replaces the encrypted "data" string of a JSON response with its decrypted, parsed value before
 * returning the response.
 */
public class DecryptInterceptor implements u
{
    public ResponseDecryptor decryptor;
    public OkHttpEventManager eventManager;

    public DecryptInterceptor(ResponseDecryptor decryptor, OkHttpEventManager eventManager)
    {
        this.decryptor = decryptor;
        this.eventManager = eventManager;
    }

    @Override
    public b0 a(u.a_2 chain) throws IOException
    {
        z request = chain.p();
        b0 response = chain.a(request);
        // Returns the chain's result as is when it is null, w() is false, or no decryptor is set.
        if ((response == null) || !response.w() || (decryptor == null))
        {
            return response;
        }

        String rawData = null;
        try
        {
            rawData = response.q().x();
            JSONObject rawJson = new JSONObject(rawData);
            // A missing "status" counts as 1, so it is reported as success.
            int status = rawJson.optInt("status", 1);
            boolean success = status == 1;
            eventManager.onSuccessCall(chain.call(), success);

            // The "data" field is decrypted and replaced by its parsed JSON value
            String dataString = rawJson.optString("data", "");
            if (!TextUtils.isEmpty(dataString))
            {
                dataString = decryptor.decrypt(dataString);
                // An empty decryption result is stored as ""; otherwise the text may become an
                // object, array or scalar.
                Object value = TextUtils.isEmpty(dataString) ? "" : new JSONTokener(dataString).nextValue();
                rawJson.putOpt("data", value);
            }
            String decodedData = rawJson.toString();
            Logger.log("INemoService", "receive raw data: %s", new Object[]{decodedData});
            c0 newBody = c0.a(response.q().v(), decodedData);
            response = response.z().a(newBody).a();
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.log("INemoService", "phase raw data: failed", new Object[]{e.getMessage()});
            c0 newBody = c0.a(response.q().v(), rawData);
            response = response.z().a(newBody).a();
        }
        return response;
    }
}
