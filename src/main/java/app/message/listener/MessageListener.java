/*
 * Declares one callback method, onMessage, that takes a MessageWrapper.
 */
package app.message.listener;

import com.mobile.indiapp.message.bean.MessageWrapper;

/**
 * message listener
 */

public interface MessageListener {
    void onMessage(MessageWrapper wrapper);
}
