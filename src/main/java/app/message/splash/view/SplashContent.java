/*
 * Defines the contract for what a splash shows: createView builds the layout and bindModel fills
 * it from a MessageModel. BaseSplashContent stores the context, container and model in init. Its
 * attachView then creates the view, binds the model and puts the view into the container as the
 * only child, filling it. init must run before attachView, because attachView reads the context
 * and the model that init sets.
 */
package app.message.splash.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import com.mobile.indiapp.message.bean.MessageModel;

/**
 * 开屏内部展示内容的接口
 */

public interface SplashContent {

    /**
     * 创建展示内容View，内部展示的布局
     */
    View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * 核心业务逻辑,主要是数据模型和视图层的绑定逻辑
     * 该方法在attachView中、createView之后调用
     */
    void bindModel(MessageModel model);


    abstract class BaseSplashContent implements SplashContent {

        public ViewGroup container;

        public MessageModel model;

        public Context context;

        public void init(Context context, ViewGroup container, MessageModel messageModel) {

            Glide.with(context);
            this.container = container;

            model = messageModel;
            this.context = context;
        }

        public void attachView() {
            // The inflater comes from the stored context, which is null if init was never called.
            View contentView = createView(LayoutInflater.from(context), container);

            //bind property
            bindModel(model);

            //attach
            if (container != null) {
                // Clearing the container first means repeated attaches never stack views.
                container.removeAllViews();
                container.addView(contentView, new
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public abstract void release();


    }


}
