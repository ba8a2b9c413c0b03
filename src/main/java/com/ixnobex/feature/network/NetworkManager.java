/*
 * Builds request parameters and HTTP client setup from a single config callback, keeping all state
 * in static fields. onConfigReceived stores the config, resolves the user, client-info and device
 * services, builds the fixed parameter map once, then sets up the cache and a client-builder hook.
 * Later, each request copies that fixed map through buildCommonParams or getHeaders and adds
 * per-call values such as a fresh uuid and device ids. The callback must therefore run before any
 * getter.
 */
package com.ixnobex.feature.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.library.base.common.api.ClientInfo;
import core.lib.app.host.service.DeviceInfoService;
import core.lib.app.host.service.UserService;
import network.request.NetConfigListener;
import core.lib.common.util.device.DeviceUtils;
import app.util2.NetworkUtils;
import core.lib.common.util.device.TelephonyUtils;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.network.publish.config.AppNetConfig;
import com.ixnobex.feature.network.utils.NemoHostnameVerifier;
import com.ixnobex.feature.network.utils.TLSSocketFactory;


import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import app.base.core.service.locator.ServiceLocator;
import core.lib.app.network.config.ClientBuilderDispatcher;
import network.CommonConfig;
import network.cache.HttpCacheManager;
import network.request2.RequestSpec;

public class NetworkManager implements NetConfigListener {
    public static AppNetConfig config;
    public static Map<String, String> commonParams;
    public static Context appContext;
    public static DeviceInfoService deviceInfo;
    public static UserService userProvider;
    public static int bucket;

    /**
     * Fails fast with IllegalStateException instead of returning null before the config arrives.
     */
    public static AppNetConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Need Call NetworkManager initNetwork first");
        }
        return config;
    }

    /**
     * Copies commonParams into a new map on every call, so callers can add keys without changing
     * the shared base. initCommonParams must have run first. uid is added only for a logged-in
     * user with a non-empty uid.
     */
    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>(commonParams);
        params.put("uuid", UUID.randomUUID().toString());
        if (userProvider != null && userProvider.isLoggedIn()){
            UserEntity user = userProvider.getUser();
            if (user!= null && !TextUtils.isEmpty(user.getUid())) {
                params.put("uid", user.getUid());
            }
        }
        // Without the device service, the map has none of the device keys and no "net" either.
        if (deviceInfo == null) return params;
        params.put("sid", deviceInfo.getSid());
        params.put("did", deviceInfo.getDeviceId());
        params.put("aid", deviceInfo.getAndroidId());
        params.put("gaid", deviceInfo.getGaid());
        params.put("cha", deviceInfo.getChannel());
        params.put("sub", deviceInfo.getSubChannel());
        params.put("abslot", deviceInfo.getAbSlot());
        params.put("net", NetworkUtils.getNetworkType(appContext));
        return params;
    }

    /**
     * Reads config, appContext and deviceInfo, so onConfigReceived assigns those before calling
     * it; the values are read once and reused afterwards.
     */
    public static void initCommonParams() {
        commonParams = new HashMap<>();
        commonParams.put("anm", config.getAppIdentity());
        commonParams.put("ver", DeviceUtils.getVersionName(appContext));
        commonParams.put("verc", String.valueOf(DeviceUtils.getVersionCode(appContext)));
        commonParams.put("cou", TelephonyUtils.getCountryCode(appContext));
        commonParams.put("slan", DeviceUtils.getSystemLanguage());
        commonParams.put("pf", "android");
        commonParams.put("os", String.valueOf(Build.VERSION.SDK_INT));
        commonParams.put("brd", DeviceUtils.getBrand());
        commonParams.put("mod", DeviceUtils.getModel());
        commonParams.put("isp", TelephonyUtils.getOperatorName(appContext));
        commonParams.put("isp", TelephonyUtils.getOperatorName(appContext));
        commonParams.put("pkg", appContext.getPackageName());
        // 计算桶号
        if (deviceInfo == null) {
            bucket = DeviceUtils.getAndroidId(appContext).hashCode();
        } else {
            bucket = deviceInfo.getAndroidId().hashCode();
        }
        // The remainder is taken before abs, which keeps the result between 0 and 99: a hash of
        // -1234 gives -34 and then 34, and Integer.MIN_VALUE gives -48 and then 48.
        bucket = Math.abs(bucket % 100);
        commonParams.put("bucket", String.valueOf(bucket));
    }

    @Override
    public void onConfigReceived(AppNetConfig config) {
        NetworkManager.config = config;
        userProvider = ServiceLocator.get(UserService.class);
        appContext = ServiceLocator.find(ClientInfo.class).getContext();
        deviceInfo = ServiceLocator.get(DeviceInfoService.class);
        initCommonParams();
        // Common Config
        CommonConfig.init("YOUR_APP_KEY");
        // Cache
        HttpCacheManager.getInstance().initCache();
        final List<String> ignoredKey = config.getCacheFilterParams();
        if (ignoredKey != null) {
            HttpCacheManager.getInstance().setIgnoredKeys(ignoredKey);
        }
        // Here config refers to the callback parameter captured when the dispatcher is created. If
        // TLS setup throws, the error is printed and the builder keeps its default socket factory,
        // but interceptors are still added, in list order.
        CommonConfig.setClientBuilderDispatcher(new ClientBuilderDispatcher() {
            @Override
            public void dispatch(OkHttpClient.Builder mBuilder) {
                if (mBuilder != null) {
                    try {
                        TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();
                        mBuilder.sslSocketFactory(tlsSocketFactory, tlsSocketFactory.getTrustManager());
                        mBuilder.hostnameVerifier(new NemoHostnameVerifier());
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (config.getInterceptors() != null) {
                        for (Interceptor interceptor : config.getInterceptors()) {
                            mBuilder.addInterceptor(interceptor);
                        }
                    }
                }
            }
        });
    }

    /**
     * Non-empty fixed params are returned on their own, with no common params. Otherwise common
     * params are built and lan, sty and reg are added only when non-empty. Extra params go in
     * last, so any same-named key is overridden; for example, an extra "did" replaces the device
     * id.
     */
    public static Map<String, String> getHeaders() {
        if (config == null || config.getParamProviderSpec() == null) return buildCommonParams();
        RequestSpec spec = config.getParamProviderSpec();
        Map<String, String> headers = spec.getFixedParams();
        if (headers != null && !headers.isEmpty()) return headers;
        headers = buildCommonParams();
        String lan = spec.getLanguage();
        if (!TextUtils.isEmpty(lan)) headers.put("lan", lan);
        String sty = spec.getStyle();
        if (!TextUtils.isEmpty(sty)) headers.put("sty", sty);
        String reg = spec.getRegion();
        if (!TextUtils.isEmpty(reg)) headers.put("reg", reg);
        Map<String, String> temp = spec.getExtraParams();
        if (temp != null) {
            headers.putAll(temp);
        }
        return headers;
    }
}
