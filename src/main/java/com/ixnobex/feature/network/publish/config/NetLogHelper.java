/*
 * Keeps per-API call statistics in a SharedPreferences file and periodically uploads them as a
 * sampled JSON batch. recordResult updates one API's counters on a TaskExecutor task, stored as a
 * comma-separated string under the API key, and then calls checkAndUpload. That method stamps a
 * start time on the first call and calls uploadLogs once the configured interval has passed.
 * uploadLogs turns every stored entry into a Front record, serializes the list with Gson, sends it
 * through uploadLogData unless shouldDiscard says to drop the batch, and then clearLogs wipes both
 * the counters and the start time.
 */
package com.ixnobex.feature.network.publish.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.core.ContextHolder;
import app.base.util.common.prefs.SharedPrefsProvider;
import app.common.base.core.utils.thread.TaskExecutor;
import network.CommonConfig;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class NetLogHelper {
    public SharedPreferences preferences;
    /**
     * Holds 0 while no window is open. Otherwise it holds the wall-clock millis of the first
     * record in the current window, mirrored under KEY_FIRST_LOG_TIME in preferences.
     */
    public long firstLogTime;
    /**
     * IntIgnoreZeroAdapter compares against this with equals, so only a value of 0 is written as
     * null.
     */
    public static Integer zeroValue = 0;

    public static class NetLog {
        /**
         * The singleton lives in NetLog, so it is created when NetLog is first loaded. The
         * constructor reads preferences through ContextHolder, so the app context must be
         * available by then.
         */
        public static NetLogHelper instance = new NetLogHelper();
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_fail") public int sum_fail;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_succ")public int sum_succ;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_error")public int sum_error;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt200")public int sum_rt200;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt500")public int sum_rt500;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt1000")public int sum_rt1000;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt2000")public int sum_rt2000;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rt5000")public int sum_rt5000;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("sum_rtmore")public int sum_rtmore;
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        @SerializedName("pv")public int pv;

        /**
         * Parses the ten values in the same order toArrayString writes them. Null or empty input
         * leaves every counter at 0. A malformed or short string stops at the first bad index,
         * keeping the counters parsed before it and zero for the rest; for example, "3,4" yields
         * sum_fail 3 and sum_succ 4.
         */
        public NetLog(String rawLog) {
            if (!TextUtils.isEmpty(rawLog)) {
                String[] array = rawLog.split(",");
                try {
                    sum_fail = Integer.valueOf(array[0]);
                    sum_succ = Integer.valueOf(array[1]);
                    sum_error = Integer.valueOf(array[2]);
                    sum_rt200 = Integer.valueOf(array[3]);
                    sum_rt500 = Integer.valueOf(array[4]);
                    sum_rt1000 = Integer.valueOf(array[5]);
                    sum_rt2000 = Integer.valueOf(array[6]);
                    sum_rt5000 = Integer.valueOf(array[7]);
                    sum_rtmore = Integer.valueOf(array[8]);
                    pv = Integer.valueOf(array[9]);
                } catch (Exception e) {}
            }

        }

        public void setError() {
            pv++;
            sum_error++;
        }

        /**
         * Each call adds one to pv and one to either success or failure, then one to exactly one
         * latency bucket. A bucket holds times above the next lower bound up to and including its
         * named limit; for example, rt 1500 goes to sum_rt2000, rt 500 to sum_rt1000, and 5001 to
         * sum_rtmore.
         */
        public void setSucc(boolean isSucc, long rt) {
            pv++;
            if (isSucc) {
                sum_succ++;
            } else {
                sum_fail++;
            }

            if (rt > 5000) {
                sum_rtmore++;
                return;
            }

            if (rt > 2000) {
                sum_rt5000++;
                return;
            }

            if (rt > 1000) {
                sum_rt2000++;
                return;
            }

            if (rt > 500) {
                sum_rt1000++;
                return;
            }

            if (rt > 200) {
                sum_rt500++;
                return;
            }

            sum_rt200++;
        }

        public String toArrayString() {
            return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                           sum_fail, sum_succ,
                           sum_error, sum_rt200,
                           sum_rt500, sum_rt1000,
                           sum_rt2000, sum_rt5000,
                           sum_rtmore, pv);
        }

        @Override
        public String toString() {
            return "NetLog{" +
                    "sum_fail=" + sum_fail +
                    ", sum_succ=" + sum_succ +
                    ", sum_error=" + sum_error +
                    ", sum_rt200=" + sum_rt200 +
                    ", sum_rt500=" + sum_rt500 +
                    ", sum_rt1000=" + sum_rt1000 +
                    ", sum_rt2000=" + sum_rt2000 +
                    ", sum_rt5000=" + sum_rt5000 +
                    ", sum_rtmore=" + sum_rtmore +
                    ", pv=" + pv +
                    '}';
        }
    }

    /**
     * Reading maps JSON null back to 0, so data that went through write reads back with the same
     * numbers.
     */
    public static class IntIgnoreZeroAdapter extends TypeAdapter<Integer> {

        @Override
        public void write(JsonWriter writer, Integer value) throws IOException {
            if (value == null || value.equals(zeroValue)) {
                writer.nullValue();
                return;
            }
            writer.value(value.intValue());
        }

        @Override
        public Integer read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return 0;
            }
            return reader.nextInt();
        }
    }

    /**
     * Adds the API key and version to one API's counters, forming one element of the uploaded JSON
     * array.
     */
    public static class Front extends NetLog {
        @SerializedName("apikey")public String apikey;
        @SerializedName("ver")public String ver;
        public Front(String apikey, String ver, String arrayValues) {
            super(arrayValues);
            this.apikey = apikey;
            this.ver = ver;
        }
    }

    public static NetLogHelper getInstance() {
        return NetLog.instance;
    }

    private static final String PREF_NAME = "NET_LOG_PREF_NAME";
    private static final String KEY_FIRST_LOG_TIME = "KEY_FIRST_LOG_TIME";

    private NetLogHelper() {
        preferences = SharedPrefsProvider.getSharedPreferences(ContextHolder.getAppContext(), PREF_NAME);
        firstLogTime = preferences.getLong(KEY_FIRST_LOG_TIME, 0);
    }

    /**
     * Empty keys are dropped. Otherwise the read, update and write of the stored counters run on a
     * TaskExecutor task, and commit stores the new string synchronously before checkAndUpload
     * looks at the upload window.
     */
    public void recordResult(final String apiKey, final boolean isSucc,
                             final boolean isRpcError, final long costTime) {

        if (TextUtils.isEmpty(apiKey)) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String data = preferences.contains(apiKey) ? preferences.getString(apiKey, null) : null;
                NetLog log = new NetLog(data);
                if (isRpcError) {
                    log.setError();
                } else {
                    log.setSucc(isSucc, costTime);
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(apiKey, log.toArrayString());
                editor.commit();

                if (NetworkManager.getConfig().isEnableDebug()) {
                    Log.e("NetLogHelper1", log.toString() + " apiKey = " + apiKey);
                }
                checkAndUpload();
            }
        });
    }

    public void checkAndUpload() {
        // The first record after a clear only opens the window and persists its start time.
        // Uploads happen on later calls once the elapsed millis exceed the interval, for example
        // more than 60000 for an interval of 60. The product is computed in int, so intervals
        // above 2,147,483 seconds wrap around.
        if (firstLogTime == 0L) {
            firstLogTime = System.currentTimeMillis();
            preferences.edit().putLong(KEY_FIRST_LOG_TIME, firstLogTime).commit();
        } else {
            long intervalTime = NetworkManager.getConfig().getLogIntervalTime()*1000;
            long time = System.currentTimeMillis() - firstLogTime;
            if (time > intervalTime) {
                uploadLogs();
            }
        }
    }

    public boolean isLogReportEnabled() {
        return NetworkManager.getConfig().isLogReportEnable();
    }

    /**
     * Does nothing when preferences are empty. Otherwise the batch is built from everything
     * stored, skipping only the start-time key.
     */
    public void uploadLogs() {
        Map<String, ?> allMap = preferences.getAll();

        if (allMap == null || allMap.isEmpty()) {
            return;
        }

        List<Front> data = new ArrayList<>();
        String tag;
        String logs;
        String version = getVersion();
        for (String key : allMap.keySet()) {
            // The start-time key holds a long, and skipping it keeps getString from reading a
            // non-string value.
            if (KEY_FIRST_LOG_TIME.equals(key))
                continue;
            tag = key;
            logs = preferences.getString(tag, null);
            Front front = new Front(tag, version, logs);
            data.add(front);
        }
        String json = null;
        try {
            json = new Gson().toJson(data);
            if (NetworkManager.getConfig().isEnableDebug()) {
                Log.e("NetLogHelper1", "uploadLog: " + json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json != null && !shouldDiscard()){
            uploadLogData(json);
        }

        // Runs even when serialization failed or the batch was sampled out, and before the
        // asynchronous upload answers. Those counters are therefore dropped either way, and the
        // next record starts a new window.
        clearLogs();
    }

    public String getVersion() {
        return "";
    }

    /**
     * val is uniform over 1 to 100, and the batch is kept only when val is at most the percent. So
     * 30 keeps about 30% of batches, 0 discards every batch, and 100 or more keeps every batch.
     */
    public boolean shouldDiscard() {
        int ram = NetworkManager.getConfig().getLogReportPercent();
        int val = (int) (Math.random()*100) + 1;
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("NetLogHelper1", "discard:" + (val > ram)+" ram = " + ram +" val = "+val);
        }

        return val > ram;
    }

    public void clearLogs() {
        // Resets the in-memory start time too, because editor.clear also removes the persisted
        // start-time key.
        firstLogTime = 0;
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Sends the JSON as the tickdata form parameter with tickbat set to 1. The request is a POST
     * to the report host joined with the API path, with no cache, and both response callbacks only
     * log in debug mode.
     */
    public void uploadLogData(String data) {
        if (TextUtils.isEmpty(data))
            return;

        BaseAppRequest.Builder<Void> builder = new BaseAppRequest.Builder<>();
        builder.method(OkHttpRequest.Method.POST);

        AppNetConfig config = NetworkManager.getConfig();
        builder.serverUrl(CommonConfig.joinUrl(config.getLogReportHost(),
        config.getLogReportApi()));

        builder.listener(new BaseRequestWrapper.ResponseListener<Void>() {
            @Override
            public void onResponseFailure(Exception e, Object tag) {
                if (NetworkManager.getConfig().isEnableDebug()) {
                    Log.e("NetLogHelper1", "onResponseFailure: upload fail");
                }
            }

            @Override
            public void onResponseSuccess(Void result, Object tag, boolean fromCache) {
                if (NetworkManager.getConfig().isEnableDebug()) {
                    Log.e("NetLogHelper1", "onResponseSuccess: upload success");
                }
            }
        });
        builder.needJsonParam(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("tickbat", "1");
        params.put("tickdata", data);

        builder.params(params);
        builder.cache(NetCacheControl.newNoCache());
        // parseResponse returns null without reading the response, because the upload result is
        // only reported through the listener.
        BaseAppRequest<Void> request = new BaseAppRequest<Void>(builder) {
            @Override
            public Void parseResponse(Response response, String frontCacheDir) throws Exception {
                return null;
            }
        };
        request.sendRequest();
    }

}
