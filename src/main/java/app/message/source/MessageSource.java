/*
 * Contract for a source that returns messages in an Integer-keyed map.
 */
package app.message.source;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.Map;

public interface MessageSource {
    public Map<Integer, MessageModel> getMessages();
}
