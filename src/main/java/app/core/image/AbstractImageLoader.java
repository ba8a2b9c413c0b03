/*
 * Base loader supplying the listener-free load overloads, each forwarding to the four-argument
 * form with a null listener.
 */
package app.core.image;

import android.widget.ImageView;

import com.ixnobex.library.base.imageload.ImageLoadOptions;

/**
 * 图片加载抽象类
 */
public abstract class AbstractImageLoader implements  ImageLoader{

    public AbstractImageLoader() {
        Class selfClass = getClass();
        selfClass.getSimpleName();
    }

    public void load(String url, ImageLoadOptions options) {
        load(url, options, null);
    }

    public void load(String url, ImageView view, ImageLoadOptions options) {
        // The cast selects the LoadListener overload, since a bare null would match both
        // four-argument versions.
        load(url, view, options, (LoadListener) null);
    }

}
