/*
 * Keeps a process-wide disk cache for HTTP response text, reached through the lazily created
 * singleton from getInstance. initCache must run before getCache returns a usable cache or
 * saveResponse can store anything, and isCacheReady reports whether it has run. buildCacheKey
 * turns a URL and its parameters into a key, leaving out parameters named in ignoredKeys, and
 * joinParams renders the kept ones as key=value pairs.
 */
package network.cache;

import com.ixnobex.feature.network.okhttp.chache.Cache;
import com.ixnobex.feature.network.okhttp.chache.DiskCache;

import network.CommonConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpCacheManager
{
    /**
     * Parameter names left out of cache keys, so requests that differ only in these parameters
     * share one entry.
     */
    public List<String> ignoredKeys = new ArrayList<>();
    public static HttpCacheManager instance;
    public DiskCache diskCache;

    public static HttpCacheManager getInstance()
    {
        if (instance == null)
        {
            synchronized (HttpCacheManager.class)
            {
                if (instance == null)
                {
                    instance = new HttpCacheManager();
                }
            }
        }
        return instance;
    }

    public Cache getCache()
    {
        return diskCache;
    }

    public void initCache()
    {
        File cacheRoot = new File(CommonConfig.getCacheDir(), "httpCache");
        diskCache = new DiskCache(cacheRoot);
        diskCache.initialize();
    }

    public boolean isCacheReady()
    {
        return diskCache != null;
    }

    /**
     * A null list keeps the current names, and any other list replaces them.
     */
    public void setIgnoredKeys(List<String> keys)
    {
        if (keys != null)
        {
            ignoredKeys.clear();
            this.ignoredKeys.addAll(keys);
        }
    }

    public String buildCacheKey(String url, Map<String, String> params)
    {
        if (params == null)
        {
            return url;
        }
        List<String> keys = new ArrayList<>();
        Set<String> set = params.keySet();
        String splitChar = File.separator;
        if (set.size() > 0)
        {
            // 删除不必要的参数
            for (String key : set)
            {
                if (!ignoredKeys.contains(key))
                {
                    keys.add(key);
                }
            }
            String paramStr = joinParams(keys, params);
            url += splitChar + paramStr;
        }
        return url;
    }

    public final String joinParams(List<String> keys, Map<String, String> params)
    {
        if ((keys == null) || (keys.size() == 0))
        {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        for (String key : keys)
        {
            urlBuilder.append(key).append("=").append(params.get(key)).append("&");
        }
        // Drops the trailing "&" left by the loop.
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder.toString();
    }

    /**
     * Both ttl and softTtl are set to now plus softExpire, in milliseconds.
     */
    public void saveResponse(String cacheKey, String data, long softExpire)
    {
        Cache.Entry entry = new Cache.Entry();
        entry.size = data.length();
        entry.serverDate = System.currentTimeMillis();
        entry.ttl = System.currentTimeMillis() + softExpire;
        entry.softTtl = System.currentTimeMillis() + softExpire;
        entry.data = data.toString().getBytes();
        diskCache.put(cacheKey, entry);
    }
}
