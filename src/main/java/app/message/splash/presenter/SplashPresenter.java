/*
 * Connects a splash container to the content shown inside it. A caller picks a presenter with
 * createPresenter. It then calls bind to store the context and container, and render to choose a
 * content from the message's "splashStyle" ids and initialise it. attachContent then inflates that
 * content into the container, and release frees it. render reads the fields that bind sets, so
 * bind must come first. attachContent and release do nothing while no content has been chosen.
 */
package app.message.splash.presenter;

import android.content.Context;
import android.view.ViewGroup;

import app.message.helper.MessageValidator;
import app.message.splash.view.SplashContent;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.List;

/**
 * 开屏容器与 SplashContent 之间的 Presenter 中间控制器
 */
public interface SplashPresenter {

    public static abstract class BaseSplashPresenter implements SplashPresenter {

        // SplashContent的内容页面
        public SplashContent.BaseSplashContent content;

        // SplashContent的父容器
        public ViewGroup container;

        // Context
        public Context context;

        //绑定容器
        public void bind(Context context, ViewGroup container) {
            this.container = container;
            this.context = context;
        }

        /**
         * 将SplashContent的View加载进容器中
         */
        public void attachContent() {
            if (content != null) {
                content.attachView();
            }
        }

        /**
         * Maps splash types 4, 6, 5 and 13 to their presenters; any other type returns null, which
         * the caller has to handle.
         */
        public static BaseSplashPresenter createPresenter(int splashType) {
            if (splashType == 4) {
                return new DefaultSplashPresenter();
            }
            if (splashType == 6) {
                return new VideoSplashPresenter();
            }
            if (splashType == 5) {
                return new GifSplashPresenter();
            }
            if (splashType == 13) {
                return new MagnifySplashPresenter();
            }
            return null;
        }

        public void render(MessageModel message) {
            // 选择需要显示的SplashContent
            String idArrays = message.getExtraValue("splashStyle");
            List<Integer> list = MessageValidator.parseIds(idArrays);
            //创建对应的content
            content = selectContent(list);
            // 初始化
            if (content != null) {
                // When selectContent yields null, content stays null and the later attachContent
                // and release calls are skipped.
                content.init(context, container, message);
            }
        }

        /**
         * 释放资源
         */
        public void release() {
            if (content != null) {
                content.release();
            }
        }

        /**
         * 选择需要显示的SplashContent
         */
        public SplashContent.BaseSplashContent selectContent(List<Integer> list) {

            // A message without usable style ids falls back to the content for id 0.
            if (list == null || list.isEmpty()) {
                return createContent(0);
            }

            // The first id that gives non-null content wins; for example, with ids [7, 4] and a
            // subclass that returns null for 7, the content for 4 is used.
            for (int i : list) {
                SplashContent.BaseSplashContent content = createContent(i);
                if (content != null) {
                    return content;
                }
            }
            // Reached only when every listed id gave null, in which case the content for id 0 is
            // tried.
            return createContent(0);
        }

        /**
         * 创建对应的SplashContent
         */
        public abstract SplashContent.BaseSplashContent createContent(int id);
    }
}
