/*
 * Collects image-load settings in a mutable object filled through the nested Builder. Each setter
 * writes straight into one ImageLoadOptions and returns the builder for chaining. build hands back
 * that same instance, not a copy, so calling a setter after build changes options already
 * returned. Unset flags stay false and ints stay 0.
 */
package com.ixnobex.library.base.imageload;

/**
 * How one image is loaded (app.core.image.ImageLoader): caches, placeholder images, size, crop and transformations.
 */
public class ImageLoadOptions {

    public boolean memoryCacheEnabled;
    public boolean diskCacheEnabled;
    public boolean fitCenter;
    /**
     * fitCenter, centerCrop and circleCrop are independent flags; the builder does not stop more
     * than one from being set. None of the three has a getter, so readers use the public fields.
     */
    public boolean centerCrop;
    public boolean circleCrop;
    /**
     * highQuality and gif have getters but no builder method, so through the Builder they stay
     * false.
     */
    public boolean highQuality;
    public boolean gif;
    public boolean crossFade;
    public boolean preloadOnly;
    /**
     * Resource ids, left at 0 unless their builder method is called; fallbackImage has no getter.
     */
    public int placeholder;
    public int errorImage;
    public int fallbackImage;
    /**
     * width and height have no builder method either, so options made by the Builder report 0 for
     * both.
     */
    public int width;
    public int height;
    public Object[] transformations;

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public boolean isGif() {
        return gif;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getErrorImage() {
        return errorImage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Object[] getTransformations() {
        return transformations;
    }

    public static class Builder {
        /**
         * The builder's only state: every setter writes here, and build returns it as is.
         */
        public final ImageLoadOptions options = new ImageLoadOptions();

        public Builder memoryCache(boolean enabled) {
            options.memoryCacheEnabled = enabled;
            return this;
        }

        /**
         * cacheInMemory and cacheOnDisk are alternate names for memoryCache and diskCache and set
         * the same fields.
         */
        public Builder cacheInMemory(boolean enabled) {
            return memoryCache(enabled);
        }

        public Builder diskCache(boolean enabled) {
            options.diskCacheEnabled = enabled;
            return this;
        }

        public Builder cacheOnDisk(boolean enabled) {
            return diskCache(enabled);
        }

        public Builder enableCrossFade(boolean crossFade) {
            options.crossFade = crossFade;
            return this;
        }

        public Builder preloadOnly(boolean preloadOnly) {
            options.preloadOnly = preloadOnly;
            return this;
        }

        public Builder fitCenter(boolean fitCenter) {
            options.fitCenter = fitCenter;
            return this;
        }

        public Builder centerCrop(boolean centerCrop) {
            options.centerCrop = centerCrop;
            return this;
        }

        public Builder circleCrop(boolean circleCrop) {
            options.circleCrop = circleCrop;
            return this;
        }

        public Builder placeholder(int resId) {
            options.placeholder = resId;
            return this;
        }

        public Builder errorImage(int resId) {
            options.errorImage = resId;
            return this;
        }

        public Builder fallbackImage(int resId) {
            options.fallbackImage = resId;
            return this;
        }

        public Builder transformations(Object[] transformations) {
            // Keeps the caller's array itself, so later changes to that array show through.
            options.transformations = transformations;
            return this;
        }

        public ImageLoadOptions build() {
            return options;
        }
    }
}
