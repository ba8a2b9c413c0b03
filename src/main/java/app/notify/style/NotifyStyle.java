/*
 * Contract for turning a message into a posted notification through triggerNotify.
 */
package app.notify.style;

import com.mobile.indiapp.message.bean.MessageModel;

/**
 * Notification Style Interface
 */
public interface NotifyStyle {

    void triggerNotify(MessageModel message);

}
