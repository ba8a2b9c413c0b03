package app.net;

import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private final static int MAX_RETRY = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int tryCount = 0;
        // At most MAX_RETRY (3) calls to proceed. If none succeeds, the last response is
        // still returned.
        while (tryCount < MAX_RETRY) {
            try {
                tryCount++;
                // OkHttp sends no new request while the last unsuccessful answer is still open
                if (response != null) {
                    response.close();
                    response = null;
                }
                response = chain.proceed(request);
                if (response.isSuccessful() || !"GET".equals(request.method())) {
                    break;
                } 
            } catch (IOException e) {
                // Only GET requests are retried, and the empty branch loops again with no delay.
                // If the last retryable attempt throws, an IOException is thrown.
                if ("GET".equals(request.method()) && shouldRetry(e)) {

                } else {
                    throw e;
                }
             }catch (NullPointerException e){
                throw new IOException(e.getMessage());
            }
        }
        if(response == null){
            throw  new IOException("response is null.");
        }else {
            return response;
        }
    }

    /**
     * 请求失败重试
     * @return true 需要重试，false 不需要。
     */
    public boolean shouldRetry(IOException e) {
        // URL, protocol, certificate, peer-verification, denied-permission and ENOSPC errors stop
        // retrying. Anything else, including unknown host and timeouts, returns true.
        if (e instanceof MalformedURLException) {
            return false;
        }else if (e instanceof ProtocolException){
            return false;
        }else if (e instanceof UnknownHostException) {
            return true;
        } else if (e instanceof SSLHandshakeException) {
            // Only a handshake failure caused by a CertificateException is final. Other handshake
            // failures fall through to true.
            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }else if (e instanceof SSLPeerUnverifiedException){
            return false;
        }else if (e instanceof SocketTimeoutException || e instanceof ConnectException ){
            return  true;
        }else if (e instanceof  SocketException){
            if(!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Permission denied")){
                return  false;
            }

        } else if(!TextUtils.isEmpty(e.getMessage()) &&  e.getMessage().contains("ENOSPC")){
            // The ENOSPC check is reached only by exceptions not matched by any branch above.
            return  false;
        }
        return true;
    }
}
