/*
 * Holds the network layer's settings, built through the nested Builder. A caller makes a Builder
 * with an app identity and sets options on it. build() then requires a parameter provider, copies
 * every builder field into a new instance through the private setters, and supplies
 * SecureStringDecoder's instance when response decoding is on but no decryptor was given. The
 * getters read the result, but all fields are public, so code can also read or overwrite them
 * directly.
 */
package com.ixnobex.feature.network.publish.config;

import android.text.TextUtils;

import lib.core.feature.security.crypto.ResponseDecryptor;
import app.network.SecureStringDecoder;
import network.request2.FailureCallback;
import network.request2.RequestSpec;
import network.ParamFilter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class AppNetConfig {
    public String appIdentity;
    public List<Interceptor> commonInterceptors;
    public RequestSpec paramProvider;
    /**
     * When this is true after build(), dataCrypto has been filled from SecureStringDecoder if the
     * builder had no decryptor.
     */
    public boolean decodeRespEnable;
    public boolean enableDebug;
    public List<ParamFilter> paramsPostProcessors;
    public ResponseDecryptor dataCrypto;
    public boolean enableAddSign;
    public List<String> cacheFilterParams;

    /**
     * The logReport fields are set together only by Builder.configLogReport. NetLogHelper treats
     * logIntervalTime as seconds and logReportPercent as the 1 to 100 sampling threshold.
     */
    public boolean logReportEnable;
    public int logIntervalTime;
    public int logReportPercent;
    public String logReportHost;
    public String logReportApi;

    public FailureCallback crashReporter;

    /**
     * Private, so instances come only from Builder.build().
     */
    private AppNetConfig() {
    }

    public List<String> getCacheFilterParams() {
        return cacheFilterParams;
    }

    public boolean isLogReportEnable() {
        return logReportEnable;
    }

    public List<Interceptor> getCommonInterceptors() {
        return commonInterceptors;
    }

    /**
     * Returns the same list as getCommonInterceptors, which may be null when customInterceptors
     * was never called.
     */
    public List<Interceptor> getInterceptors() {
        return commonInterceptors;
    }

    public List<ParamFilter> getParamsPostProcessors() {
        return paramsPostProcessors;
    }

    public boolean isEnableAddSign() {
        return enableAddSign;
    }

    public int getLogIntervalTime() {
        return logIntervalTime;
    }

    public int getLogReportPercent() {
        return logReportPercent;
    }

    public String getLogReportHost() {
        return logReportHost;
    }

    public String getLogReportApi() {
        return logReportApi;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public String getAppIdentity() {
        return appIdentity;
    }

    public RequestSpec getParamProviderSpec() {
        return paramProvider;
    }

    public boolean isDecodeRespEnable() {
        return decodeRespEnable;
    }

    public FailureCallback getCrashReporter() {
        return crashReporter;
    }

    public ResponseDecryptor getDataCrypto() {
        return dataCrypto;
    }


    /**
     * Collects options through chained calls. Any call order works except for configDecodeResp and
     * configDecoder, which both write decodeRespEnable.
     */
    public static final class Builder {
        public int logIntervalTime;
        public int logReportPercent;
        /**
         * Decoding starts enabled and log reporting disabled. Reporting can only be turned on
         * through configLogReport.
         */
        public boolean decodeRespEnable = true;
        public boolean logReportEnable = false;
        public String logReportHost;
        public String logReportApi;
        public boolean enableDebug;
        public boolean enableAddSign;
        public String appIdentity;
        public List<Interceptor> commonInterceptors;
        public RequestSpec paramProvider;
        public ResponseDecryptor dataCrypto;
        public List<String> cacheFilterParams;
        public FailureCallback crashReporter;
        public List<ParamFilter> iParamsPostProcessors;

        /**
         * Request signing is on by default. The post-processor list starts empty so
         * addParamsPostProcessor can append to it. The interceptors and cacheFilterParams stay
         * null unless they are set.
         */
        public Builder(String appIdentity) {
            this.enableAddSign = true;
            iParamsPostProcessors = new ArrayList<>();
            this.appIdentity = appIdentity;
        }

        public Builder configDecodeResp(boolean enable) {
            this.decodeRespEnable = enable;
            return this;
        }

        /**
         * A null decoder is ignored and leaves the current settings as they are. A non-null one
         * also turns decoding back on. So configDecodeResp(false) followed by configDecoder(x)
         * ends with decoding enabled, while the reverse order ends with it disabled and x still
         * stored.
         */
        public Builder configDecoder(ResponseDecryptor decoder) {
            if (decoder == null) {
                return this;
            }
            this.decodeRespEnable = true;
            this.dataCrypto = decoder;
            return this;
        }

        public Builder enableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public Builder enableAddSign(boolean enableAddSign) {
            this.enableAddSign = enableAddSign;
            return this;
        }

        public Builder configParamProvider(RequestSpec paramProvider) {
            this.paramProvider = paramProvider;
            return this;
        }

        public Builder configLogReport(int logIntervalTime, int logReportPercent,
                                       String logReportHost, String logReportApi) {

            // A null or empty host or API path throws NullPointerException, even for an empty
            // string, before any field changes. A call that passes this check always enables
            // reporting.
            if (TextUtils.isEmpty(logReportHost) || TextUtils.isEmpty(logReportApi)) {
                throw new NullPointerException("The logReportHost or logReportApi can't be null!");
            }

            this.logReportEnable = true;
            this.logIntervalTime = logIntervalTime;
            this.logReportPercent = logReportPercent;
            this.logReportHost = logReportHost;
            this.logReportApi = logReportApi;

            return this;
        }

        public Builder configCrashReporter(FailureCallback crashReporter) {
            this.crashReporter = crashReporter;
            return this;
        }

        /**
         * The list is stored by reference, so changes the caller makes to it later show up in the
         * built config.
         */
        public Builder configCacheFilterParams(List<String> cacheFilterParams) {
            this.cacheFilterParams = cacheFilterParams;
            return this;
        }

        public Builder customInterceptors(List<Interceptor> interceptors) {
            this.commonInterceptors = interceptors;
            return this;
        }

        public Builder addParamsPostProcessor(ParamFilter paramsPostProcessor) {
            // Filters already present by equals are skipped, so adding the same filter twice keeps
            // one entry at its first position.
            if (!iParamsPostProcessors.contains(paramsPostProcessor)) {
                iParamsPostProcessors.add(paramsPostProcessor);
            }
            return this;
        }

        /**
         * Throws IllegalArgumentException when configParamProvider was never called or was given
         * null. The builder's post-processor list instance is handed to the config, so later
         * addParamsPostProcessor calls on the same builder also change an already built config.
         */
        public AppNetConfig build() {
            if (paramProvider == null) {
                throw new IllegalArgumentException
                        ("ParamProvider is null");
            }

            AppNetConfig appNetConfig = new AppNetConfig();
            appNetConfig.setAppIdentity(appIdentity);
            appNetConfig.setDecodeRespEnable(decodeRespEnable);

            appNetConfig.setLogReportEnable(logReportEnable);
            appNetConfig.setLogIntervalTime(logIntervalTime);
            appNetConfig.setLogReportPercent(logReportPercent);
            appNetConfig.setLogReportHost(logReportHost);
            appNetConfig.setLogReportApi(logReportApi);

            appNetConfig.setParamProvider(paramProvider);
            appNetConfig.setCrashReporter(crashReporter);

            appNetConfig.setDataCrypto(dataCrypto);
            appNetConfig.setCacheFilterParams(cacheFilterParams);
            appNetConfig.setCommonInterceptors(commonInterceptors);

            appNetConfig.setEnableDebug(enableDebug);
            appNetConfig.setEnableAddSign(enableAddSign);

            appNetConfig.setParamsPostProcessors(iParamsPostProcessors);

            // This runs after all fields are copied, so a decryptor from configDecoder always
            // takes precedence over the SecureStringDecoder default.
            if (appNetConfig.isDecodeRespEnable() && appNetConfig.getDataCrypto() == null) {
                ResponseDecryptor decoder = SecureStringDecoder.getInstance();
                appNetConfig.setDataCrypto(decoder);
            }

            return appNetConfig;
        }
    }

    /**
     * Each private setter returns its argument, but build() ignores the return values.
     */
    private boolean setDecodeRespEnable(boolean decodeRespEnable) {
        this.decodeRespEnable = decodeRespEnable;
        return decodeRespEnable;
    }

    private boolean setLogReportEnable(boolean logReportEnable) {
        this.logReportEnable = logReportEnable;
        return logReportEnable;
    }

    private boolean setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return enableDebug;
    }

    private String setAppIdentity(String appIdentity) {
        this.appIdentity = appIdentity;
        return appIdentity;
    }

    private FailureCallback setCrashReporter(FailureCallback crashReporter) {
        this.crashReporter = crashReporter;
        return crashReporter;
    }

    private RequestSpec setParamProvider(RequestSpec paramProvider) {
        this.paramProvider = paramProvider;
        return paramProvider;
    }

    private List<Interceptor> setCommonInterceptors(List<Interceptor> commonInterceptors) {
        this.commonInterceptors = commonInterceptors;
        return commonInterceptors;
    }

    private ResponseDecryptor setDataCrypto(ResponseDecryptor dataCrypto) {
        this.dataCrypto = dataCrypto;
        return dataCrypto;
    }

    private List<String> setCacheFilterParams(List<String> cacheFilterParams) {
        this.cacheFilterParams = cacheFilterParams;
        return cacheFilterParams;
    }

    private boolean setEnableAddSign(boolean enableAddSign) {
        this.enableAddSign = enableAddSign;
        return enableAddSign;
    }

    private List<ParamFilter> setParamsPostProcessors(List<ParamFilter> paramsPostProcessors) {
        this.paramsPostProcessors = paramsPostProcessors;
        return paramsPostProcessors;
    }

    private int setLogIntervalTime(int logIntervalTime) {
        this.logIntervalTime = logIntervalTime;
        return logIntervalTime;
    }

    private int setLogReportPercent(int logReportPercent) {
        this.logReportPercent = logReportPercent;
        return logReportPercent;
    }

    private String setLogReportHost(String logReportHost) {
        this.logReportHost = logReportHost;
        return logReportHost;
    }

    private String setLogReportApi(String logReportApi) {
        this.logReportApi = logReportApi;
        return logReportApi;
    }

}
