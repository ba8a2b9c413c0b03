/*
 * Lets IOExceptions pass unchanged. Any other throwable is reported, along with the request, to
 * the crash reporter set in the network config.
 */
package network.interceptor;

import com.ixnobex.feature.network.NetworkManager;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;

import network.request2.FailureCallback;

public class ExceptionLoggingInterceptor implements Interceptor
{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        try
        {
            Response response = chain.proceed(chain.request());
            return response;
        } catch (Throwable e)
        {
            if (e instanceof IOException)
            {
                throw (IOException) e;
            }
            FailureCallback crashReport = NetworkManager.getConfig().getCrashReporter();
            if (crashReport != null)
            {
                crashReport.onFailure(e, "on unexpected exception " + e.toString() + ", request=" + chain.request()); //记录异常发生时的request信息
            }
            // Wrapping the throwable in an IOException lets the failure travel OkHttp's normal
            // error path instead of leaving the chain as an unchecked throwable.
            throw new IOException(e);
        }
    }
}
