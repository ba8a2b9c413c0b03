package app.util2;

import android.text.TextUtils;

import app.update.PortalConfigManager;

import com.mobile.indiapp.bean.BrandExpose;
import com.mobile.indiapp.bean.BrandExposeImg;
import com.mobile.indiapp.bean.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The brand refresh header of the home list shows only once all its images are in the refresh
 * cache (RefreshCacheTask), from where the header loads them.
 */
public class BrandExposeUtils {

    /**
     * True when the portal config has a brand header and all its images are cached; otherwise the
     * missing images are fetched in the background and false is returned, so a later call can
     * succeed.
     */
    public static boolean preloadBrandExpose() {
        Config config = PortalConfigManager.getInstance().getConfig();
        BrandExpose brand = config == null ? null : config.getBrandExpose();
        if (brand == null) {
            return false;
        }
        List<String> urls = new ArrayList<>();
        if (brand.getBgColor() != null && brand.getBgColor().startsWith("http")) {
            urls.add(brand.getBgColor());
        }
        if (!TextUtils.isEmpty(brand.getBgImageUrl())) {
            urls.add(brand.getBgImageUrl());
        }
        if (brand.getShowImgs() != null) {
            for (BrandExposeImg img : brand.getShowImgs()) {
                if (img != null && !TextUtils.isEmpty(img.getImgUrl())) {
                    urls.add(img.getImgUrl());
                }
            }
        }
        final List<String> missing = new ArrayList<>();
        for (String url : urls) {
            if (RefreshCacheTask.getInstance().getCachedFile(url) == null) {
                missing.add(url);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ThreadPools.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : missing) {
                    RefreshCacheTask.getInstance().download(url);
                }
            }
        });
        return false;
    }
}
