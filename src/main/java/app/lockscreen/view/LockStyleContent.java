/*
 * Base contract for lock-screen style views. init stores the Glide loader, container, message and
 * context. render then inflates through createView, fills the widgets via bindMessage and swaps
 * the result into the container. Subclasses rely on that order, because bindMessage uses the
 * widgets that createView looked up.
 */
package app.lockscreen.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.message.bean.MessageModel;

public interface LockStyleContent {

    View createView(LayoutInflater inflater, ViewGroup parent);
    void bindMessage(MessageModel message);

    abstract class BaseLockStyleView implements LockStyleContent {

        public RequestManager imageLoader;

        public MessageModel message;
        public ViewGroup container;
        public Context context;

        public void init(Context context, ViewGroup container, MessageModel message) {
            imageLoader = Glide.with(context);
            this.container = container;
            this.message = message;
            this.context = context;
        }

        public void render() {
            final View contentView = createView(LayoutInflater.from(context), container);
            bindMessage(message);

            // With a null container the view is still built and bound, but it is never shown.
            if (container != null) {
                container.removeAllViews();
                container.addView(contentView);
            }
        }

        public void closeActivity() {
            if (context instanceof Activity)
                ((Activity) context).finish();
        }
    }
}
