/*
 * Loads images with Glide, either into an ImageView or, with no view, only to report the result to
 * a listener. Each public load overload moves the call onto the main thread when needed and then
 * runs loadImage. loadImage picks a context, drops requests for dead activities, and builds Glide
 * options from ImageLoadOptions. It also attaches a listener that turns the loaded resource into a
 * Bitmap through toBitmap. A counter in the synchronized shouldFlush advances once per started
 * request.
 */
package app.core.image.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.core.ContextHolder;
import app.core.image.AbstractImageLoader;
import app.core.image.DataLoadListener;
import app.core.image.LoadListener;
import app.common.base.core.utils.thread.TaskExecutor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixnobex.library.base.imageload.ImageLoadOptions;

public class GlideImageLoader extends AbstractImageLoader {
    public int requestCount;

    public GlideImageLoader() {
        super();
    }

    @Override
    public void release() {
    }

    @Override
    public void load(final String url, final ImageLoadOptions options, final LoadListener listener) {
        // Glide's into() must run on the main thread, so calls from other threads are posted to
        // the main executor; the three overloads share this pattern.
        if (ContextHolder.isMainThread()) {
            loadImage(url, null, options, listener);
        } else {
            TaskExecutor.execute(TaskExecutor.TYPE_MAIN, new Runnable() {
                @Override
                public void run() {
                    loadImage(url, null, options, listener);
                }
            });
        }
    }

    @Override
    @Deprecated
    public void load(final String url, final ImageView view, final ImageLoadOptions options, final LoadListener listener) {
        if (ContextHolder.isMainThread()) {
            loadImage(url, view, options, listener);
        } else {
            TaskExecutor.execute(TaskExecutor.TYPE_MAIN, new Runnable() {
                @Override
                public void run() {
                    loadImage(url, view, options, listener);
                }
            });
        }
    }

    @Override
    public void load(final String url, final ImageView view, final ImageLoadOptions options, final DataLoadListener listener) {
        // Passes the DataLoadListener on as a plain LoadListener; onResourceReady tells it apart
        // by instanceof.
        if (ContextHolder.isMainThread()) {
            loadImage(url, view, options, listener);
        } else {
            TaskExecutor.execute(TaskExecutor.TYPE_MAIN, new Runnable() {
                @Override
                public void run() {
                    loadImage(url, view, options, listener);
                }
            });
        }
    }

    public final void loadImage(final String url, ImageView view, final ImageLoadOptions options, final LoadListener listener) {
        // An empty URL or null options end the call without notifying the listener.
        if (TextUtils.isEmpty(url) || options == null) {
            return;
        }

        Context context;
        // Without a view the application context is used, so no screen owns the request; with a
        // view, Glide binds it to the view's context.
        if (view == null) {
            context = ContextHolder.getAppContext();
        } else {
            context = getContextOf(view);
        }


        // Null when ContextHolder.init has not run; the load is then dropped silently.
        if (context == null) {
            return;
        }

        // Glide rejects loads for a destroyed Activity, so finishing or destroyed ones are skipped
        // up front.
        if (context instanceof Activity) {
            if (!isActivityAlive((Activity) context)) {
                return;
            }
        }

        // The placeholder doubles as the fallback, and each cache flag maps to skipping the memory
        // cache or choosing no disk cache.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(options.getPlaceholder())
                .fallback(options.getPlaceholder())
                .error(options.getErrorImage())
                .skipMemoryCache(!options.isMemoryCacheEnabled())
                .diskCacheStrategy(options.isDiskCacheEnabled() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .priority(Priority.NORMAL);

        // ARGB_8888 stores 4 bytes per pixel and RGB_565 stores 2 with no alpha, so a 1000x1000
        // image takes about 4 MB or 2 MB.
        if (options.isHighQuality()) {
            requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            requestOptions.format(DecodeFormat.PREFER_RGB_565);
        }

        RequestBuilder requestBuilder = null;
        //加载GIF图片时的处理
        try {
            requestBuilder = options.isGif() ? Glide.with(context).asGif().load(url) : Glide.with(context).load(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Both sizes must be nonzero: width 300 with height 0 sets no override, and Glide sizes to
        // the target.
        if (options.getWidth() != 0 && options.getHeight() != 0) {
            requestOptions.override(options.getWidth(), options.getHeight());
        }


        Object[] transformations = options.getTransformations();
        if (transformations != null && transformations.length > 0) {
            for (Object transform : transformations) {
                if (transform instanceof Transformation) {
                    requestOptions.transform((Transformation<Bitmap>) transform);
                }
            }
        }

        if (requestBuilder == null) {
            return;
        }
        requestBuilder.apply(requestOptions);

        // Counts every request that gets this far, each one step of the shouldFlush cycle.
        recordLoad(shouldFlush(), url, System.currentTimeMillis());

        //将加载结果告知
        requestBuilder.listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                // Returning false keeps Glide's own failure handling in place, such as the error
                // image on the target.
                if (null != listener) {
                    listener.onLoadFail(url, e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // A DataLoadListener passes both checks, so it receives the two-argument callback
                // and then the three-argument one.
                if (null != listener) {
                    listener.onLoadSuccess(url, toBitmap(resource));
                }
                if (listener instanceof DataLoadListener) {
                    ((DataLoadListener)listener).onLoadSuccess(url, toBitmap(resource), resource);
                }
                return false;
            }
        });

        if (view == null) {
            // With no view the result goes to an empty target, so the load only fires the
            // listener; SimpleTarget requests the original size unless override was set.
            requestBuilder.into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                }
            });
        } else {
            requestBuilder.into(view);
        }
    }

    public final Context getContextOf(View view) {
        if (view == null) {
            return null;
        }
        return view.getContext();
    }

    public final boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (activity.isFinishing()) {
            return false;
        }

        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        }

        return true;
    }

    public final Bitmap toBitmap(Object resource) {
        // Other resource types give null, so listeners must accept a null Bitmap; a GIF yields
        // only its first frame.
        if (resource instanceof BitmapDrawable) {
            return ((BitmapDrawable) resource).getBitmap();
        } else if (resource instanceof GifDrawable) {
            return ((GifDrawable) resource).getFirstFrame();
        } else if (resource instanceof Bitmap) {
            return (Bitmap) resource;
        } else {
            return null;
        }
    }


    // 每累计 20 次请求返回一次 true
    public final synchronized boolean shouldFlush() {
        // The counter is incremented before the test, so calls 1 to 19 return false and call 20
        // returns true and resets it to 0.
        requestCount++;
        if (requestCount >= 20) {
            requestCount = 0;
            return true;

        }
        return false;
    }

    public final synchronized void recordLoad(boolean shouldFlush, String url, long time) {
        if (shouldFlush && !TextUtils.isEmpty(url)) {
            return;
        }
    }
}
