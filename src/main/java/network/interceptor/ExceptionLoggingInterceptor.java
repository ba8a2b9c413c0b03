package network.interceptor;

import com.ixnobex.feature.network.NetworkManager;

import java.io.IOException;

import k.b0;
import k.u;

import network.request2.FailureCallback;

public class ExceptionLoggingInterceptor implements u
{
    @Override
    public b0 a(u.a_2 chain) throws IOException
    {
        try
        {
            b0 response = chain.a(chain.p());
            return response;
        } catch (Throwable e)
        {
            // IOExceptions pass through unchanged; any other Throwable is reported with the
            // request and wrapped, so callers only ever see IOException.
            if (e instanceof IOException)
            {
                throw (IOException) e;
            }
            FailureCallback crashReport = NetworkManager.getConfig().getCrashReporter();
            if (crashReport != null)
            {
                crashReport.onFailure(e, "on unexpected exception " + e.toString() + ", request=" + chain.p()); //记录异常发生时的request信息
            }
            throw new IOException(e);
        }
    }
}
