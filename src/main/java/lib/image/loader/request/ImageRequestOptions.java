package lib.image.loader.request;

import com.bumptech.glide.request.RequestOptions;
import com.gamefun.apk2v.R;

/**
 * The Glide options the app's small icons load with: the default icon until the image is there.
 */
public final class ImageRequestOptions {

    private ImageRequestOptions() {
    }

    public static RequestOptions defaultOptions() {
        return RequestOptions.placeholderOf(R.drawable.default_icon).error(R.drawable.default_icon);
    }
}
