/*
 * Turns a message into a rendered lock-screen style view. styleFor maps a style number to an
 * adapter subclass. The caller then uses attach to store the context and container, showMessage to
 * parse the message's lockStyle list, resolve a view and init it, and release to render that view
 * into the container. The context, container and content fields carry state between these calls,
 * so they must run in the order attach, showMessage, release.
 */
package app.lockscreen.adapter;

import android.content.Context;
import android.view.ViewGroup;

import app.message.helper.MessageValidator;
import app.lockscreen.view.LockStyleContent;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.List;

public interface LockStyleFactory {

    abstract class LockStyleAdapter implements LockStyleFactory {

        public ViewGroup container;
        public Context context;
        public LockStyleContent.BaseLockStyleView content;

        // Returns null for an unknown style
        public static LockStyleAdapter styleFor(int style) {
            if (style == 4)
                return new AppLockStyleAdapter();
            if (style == 6)
                return new BannerLockStyleAdapter();
            if (style == 5)
                return new DefaultLockStyleAdapter();
            if (style == 13)
                return new SimpleLockStyleAdapter();
            return null;
        }

        public void attach(Context context, ViewGroup container) {
            this.container = container;
            this.context = context;
        }

        public void showMessage(MessageModel message) {
            String styleString = message.getExtraValue("lockStyle");

            List<Integer> styles = MessageValidator.parseIds(styleString);
            content = resolveStyle(styles);

            if (content != null)
                content.init(context, container, message);
        }

        /**
         * Does nothing until showMessage has resolved a view; before that, content is null.
         */
        public void release() {
            if (content != null)
                content.render();
        }

        public abstract LockStyleContent.BaseLockStyleView createStyle(int style);

        // The first style that yields a view wins; style 0 is the fallback
        public LockStyleContent.BaseLockStyleView resolveStyle(List<Integer> val) {

            // None of the four adapter classes returns null from createStyle. With any of them, a
            // non-empty list always stops at its first entry, and style 0 is built only for a null
            // or empty list.
            if (val != null && !val.isEmpty()) {
                for (Integer style : val) {
                    LockStyleContent.BaseLockStyleView v = createStyle(style);
                    if (v != null)
                        return v;
                }
            }
            return createStyle(0);
        }
    }
}
