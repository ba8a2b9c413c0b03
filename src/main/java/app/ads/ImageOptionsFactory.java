/*
 * Builds ImageLoadOptions for ad images. getDefaultOptions creates one fit-center option set on
 * first use and reuses it afterwards. getOptions builds a new center-crop set on each call and
 * adds a circle or rounded-corner transform when the radius is positive. Both pass the provider's
 * getSdkLevel value as the placeholder, error and fallback image, so AdSdkManager.setConfig must
 * have run first.
 */
package app.ads;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ixnobex.library.base.imageload.ImageLoadOptions;

public class ImageOptionsFactory {

    public static ImageLoadOptions sharedOptions;


    public static ImageLoadOptions  getDefaultOptions() {
        // The options are built only on the first call, so later config changes do not affect
        // them.
        if (sharedOptions == null) {
            ImageLoadOptions.Builder builder  = new ImageLoadOptions.Builder();
            builder.memoryCache(true);
            builder.diskCache(true);
            builder.fitCenter(true);
            builder.placeholder(AdSdkManager.getInstance().getConfig().getSdkLevel());
            builder.errorImage(AdSdkManager.getInstance().getConfig().getSdkLevel());
            builder.fallbackImage(AdSdkManager.getInstance().getConfig().getSdkLevel());
            sharedOptions = builder.build();

        }
        return sharedOptions;
    }


    public static ImageLoadOptions getOptions(Context context, int radius, boolean circle) {
        if (radius <= 0) {
            ImageLoadOptions.Builder builder  = new ImageLoadOptions.Builder();
            builder.memoryCache(true);
            builder.diskCache(true);
            builder.centerCrop(true);
            builder.placeholder(AdSdkManager.getInstance().getConfig().getSdkLevel());
            builder.errorImage(AdSdkManager.getInstance().getConfig().getSdkLevel());
            builder.fallbackImage(AdSdkManager.getInstance().getConfig().getSdkLevel());
            return builder.build();
        } else {
            ImageLoadOptions.Builder builder  = new ImageLoadOptions.Builder();
            builder.memoryCache(true);
            builder.diskCache(true);
            builder.centerCrop(true);
            // circle takes precedence. With radius 8 and circle true the result is a CircleCrop;
            // with radius 8 and circle false it is 8 px rounded corners.
            builder.transformations(new Object[]{circle ? new CircleCrop() : new RoundedCorners(radius)});
            builder.placeholder(AdSdkManager.getInstance().getConfig().getSdkLevel());
            builder.errorImage(AdSdkManager.getInstance().getConfig().getSdkLevel());
            builder.fallbackImage(AdSdkManager.getInstance().getConfig().getSdkLevel());
            return builder.build();
        }
    }
}
