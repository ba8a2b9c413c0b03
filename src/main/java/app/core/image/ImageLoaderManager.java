/*
 * Lazily creates one shared manager whose constructor builds a GlideImageLoader, so
 * getInstance().getLoader() returns the loader built there.
 */
package app.core.image;

import app.core.image.glide.GlideImageLoader;

/**
 * App的图片加载唯一入口
 */
public class ImageLoaderManager {
    public static ImageLoaderManager instance;

    public AbstractImageLoader loader;

    public ImageLoaderManager() {
        loader = new GlideImageLoader();
        loader.release();
    }

    public static ImageLoaderManager getInstance() {
        // The outer check avoids locking once the instance exists, and the inner one keeps racing
        // threads from building two managers.
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    public AbstractImageLoader getLoader() {
        return loader;
    }
}
