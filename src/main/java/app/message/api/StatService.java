/*
 * Receives message models for statistics logging; implementations come from MessageParams.
 */
package app.message.api;

import com.mobile.indiapp.message.bean.MessageModel;

public interface StatService {

    /**
     * 统计消息监控
     */
    public void logMessage(MessageModel model);
}
