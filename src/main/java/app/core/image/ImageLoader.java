package app.core.image;

import android.widget.ImageView;

import com.ixnobex.library.base.imageload.ImageLoadOptions;

/**
 * 图片加载接口
 */
public interface ImageLoader {

    /**
     * 加载图片，无视图
     */
    @Deprecated
    void load(String url, ImageLoadOptions options, LoadListener listener);

    /**
     * 加载图片到视图中
     */
    @Deprecated
    void load(String url, ImageView view, ImageLoadOptions options, LoadListener listener);

    /**
     * 加载图片到视图中
     */
    void load(String url, ImageView view, ImageLoadOptions options, DataLoadListener listener);

    /**
     * 释放资源
     */
    void release();
}
