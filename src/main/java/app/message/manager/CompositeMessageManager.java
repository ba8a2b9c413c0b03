/*
 * Fans each incoming message out to the lock-screen manager and then the notification manager
 * without caching it itself; reload keeps the base behaviour with this manager's own source, and
 * getInstance returns a singleton.
 */
package app.message.manager;

import app.message.source.MessageSource;
import app.message.source.TypeFourMessageSource;

import com.mobile.indiapp.message.bean.MessageModel;

public class CompositeMessageManager extends BaseMessageManager {

    // region Singleton

    public static class InstanceHolder {

        /**
         * Created when InstanceHolder is first initialized, which the first getInstance call
         * triggers.
         */
        public static CompositeMessageManager INSTANCE = new CompositeMessageManager(new TypeFourMessageSource());

    }


    public static CompositeMessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // endregion

    // region Construction

    public CompositeMessageManager(MessageSource store) {
        super(store);
    }

    // endregion

    // region Override Methods

    @Override
    public void handle(MessageModel messageModel) {
        LockMessageManager.getInstance().handle(messageModel);
        NotifyMessageManager.getInstance().handle(messageModel);
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public int getPosition() {
        return 4;
    }

    // endregion
}
