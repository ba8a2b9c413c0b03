/*
 * Collects sampled timing metrics for OkHttp calls through one shared EventListener. callStart
 * stores a fresh CallMetrics per Call in a concurrent map, responseHeadersEnd records whether the
 * HTTP status was successful, and callEnd stamps the end time and schedules a report. About 100 ms
 * later, the report on the main thread removes the entry and sends about 40 percent of calls to
 * statistics with the path, success flag and duration. Entries leave the map only through that
 * scheduled report, which only callEnd triggers.
 */
package app.network.metrics;

import android.util.Log;

import app.core.util.handler.MainThreadHandler;
import app.stat2.StatisticsManager;

import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.publish.config.AppNetConfig;

import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

public final class NetworkMetricsListener extends EventListener {

    public static final NetworkMetricsListener INSTANCE;
    public static final String TAG;
    /**
     * The map is shared across calls because the factory hands out the same listener for every
     * call.
     */
    public static final ConcurrentHashMap<Call, CallMetrics> callMetricsMap;
    public static final Random sampler;

    static {
        INSTANCE = new NetworkMetricsListener();
        String name = NetworkMetricsListener.class.getName();
        Intrinsics.checkNotNullExpressionValue(name, "javaClass.name");
        TAG = name;
        callMetricsMap = new ConcurrentHashMap<>();
        // Seeded once with the current time when the class loads.
        sampler = RandomKt.Random(System.currentTimeMillis());
    }

    public final String getCallUrl(Call call) {
        // A null call, or one without a request, gives an empty string. Otherwise only the encoded
        // path is returned, without host or query.
        if ((call != null ? call.request() : null) == null) {
            return "";
        }
        return call.request().url().encodedPath();
    }

    public final void scheduleReport(final Call call) {
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // The entry is removed before sampling, so each call is
                                    // reported at most once and calls that are not sampled are
                                    // dropped too.
                                    CallMetrics remove = NetworkMetricsListener.callMetricsMap.remove(call);
                                    if (remove != null) {
                                        // only a sampled share of calls is reported
                                        if (sampler.nextInt(100) >= 40) {
                                            return;
                                        }
                                        Map<String, String> hashMap = new HashMap<>();
                                        String describeCall = NetworkMetricsListener.INSTANCE.getCallUrl(call);
                                        if (describeCall == null) {
                                            describeCall = "";
                                        }
                                        hashMap.put("api_key", describeCall);
                                        hashMap.put("is_suc", remove.isSuccess() ? "1" : "0");
                                        hashMap.put("consume_time", String.valueOf(remove.getDuration()));
                                        // The report is sent under the event name req_monitor,
                                        // with the path, a success flag of 1 or 0 and the duration
                                        // in milliseconds.
                                        StatisticsManager.getInstance().report("req_monitor", null, null, hashMap);
                                        AppNetConfig config = NetworkManager.getConfig();
                                        Intrinsics.checkNotNullExpressionValue(config, "NetworkManager.getNetConfig()");
                                        if (config.isEnableDebug()) {
                                            Log.e(NetworkMetricsListener.TAG, "report: " + NetworkMetricsListener.INSTANCE.getCallUrl(call));
                                        }
                                    }
                                }
                            }, 100L
        );
    }

    public static final class ListenerFactory implements EventListener.Factory {
        public static final NetworkMetricsListener.ListenerFactory INSTANCE;

        static {
            NetworkMetricsListener.ListenerFactory listenerFactory = new NetworkMetricsListener.ListenerFactory();
            INSTANCE = listenerFactory;
        }

        @Override
        public final NetworkMetricsListener create(Call call) {
            return NetworkMetricsListener.INSTANCE;
        }
    }

    public final EventListener.Factory getListenerFactory() {
        return NetworkMetricsListener.ListenerFactory.INSTANCE;
    }


    // Call finished
    @Override
    public void callEnd(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        // If there is no entry for this call, the timing and report are skipped but the debug log
        // still runs.
        CallMetrics metrics = callMetricsMap.get(call);
        if (metrics != null) {
            metrics.setResponseTime(System.currentTimeMillis());
            INSTANCE.scheduleReport(call);
        }
        AppNetConfig config = NetworkManager.getConfig();
        Intrinsics.checkNotNullExpressionValue(config, "NetworkManager.getNetConfig()");
        if (config.isEnableDebug()) {
            Log.e(TAG, "callEnd: " + getCallUrl(call));
        }
    }

    // Call started
    @Override
    public void callStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        CallMetrics metrics = new CallMetrics();
        call.request().url().toString();
        // A repeated callStart for the same call replaces the earlier metrics, which restarts its
        // timer.
        callMetricsMap.put(call, metrics);
        AppNetConfig config = NetworkManager.getConfig();
        Intrinsics.checkNotNullExpressionValue(config, "NetworkManager.getNetConfig()");
        if (config.isEnableDebug()) {
            Log.e(TAG, "callStart: " + getCallUrl(call));
        }
    }


    // Response headers received
    @Override
    public void responseHeadersEnd(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        CallMetrics metrics = callMetricsMap.get(call);
        if (metrics != null) {
            // isSuccessful is true for status codes 200 to 299. If headers never arrive, success
            // stays false.
            metrics.setSuccess(response.isSuccessful());
        }
        AppNetConfig config = NetworkManager.getConfig();
        Intrinsics.checkNotNullExpressionValue(config, "NetworkManager.getNetConfig()");
        if (config.isEnableDebug()) {
            Log.e(TAG, "responseHeadersEnd: " + getCallUrl(call));
        }
    }
}
