/*
 * Consumes each dequeued message by reporting a message_trigger event to the listener from
 * MessageApi. It then announces the message's id and type as a MessageParcel to MonitorManager
 * under TYPE_FIRST, the type MessageMonitor registers for.
 */
package app.message.worker;

import app.message.api.MessageApi;
import app.log.MessageLogger;
import app.monitor.ipc.MonitorManager;

import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.bean.MessageParcel;
import com.mobile.indiapp.message.bean.MessageWrapper;

/**
 * The message performer is the consumer of the message queue
 */
public class MessagePerformer implements MessageConsumer<MessageModel> {

    @Override
    public void consume(final MessageModel message) {
        MessageLogger.verbose("MessagePerformer.performMessage [message:%s]", message);
        MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_trigger", message));
        MessageParcel parcel = new MessageParcel(message.getId(), message.getType());
        MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_FIRST, parcel, null);
    }
}
