/*
 * Adapts IconUrlModel to Glide by wrapping its url in a GlideUrl and delegating to the loader
 * Glide has registered for GlideUrl-to-stream. The factory gets that loader from the
 * MultiModelLoaderFactory each time Glide builds this loader.
 */
package app.image.transform;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads an IconUrlModel through Glide's own URL loader.
 */
public class IconUrlLoader implements ModelLoader<IconUrlModel, InputStream> {

    /**
     * Glide's registered GlideUrl loader, which does the actual fetching.
     */
    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public IconUrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull IconUrlModel model, int width, int height, @NonNull Options options) {
        return urlLoader.buildLoadData(new GlideUrl(model.url), width, height, options);
    }

    @Override
    public boolean handles(@NonNull IconUrlModel model) {
        // Null or empty URLs are declined, so a GlideUrl is never built from them.
        return model.url != null && model.url.length() > 0;
    }

    public static class Factory implements ModelLoaderFactory<IconUrlModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<IconUrlModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new IconUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
