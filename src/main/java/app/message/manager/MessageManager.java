package app.message.manager;

import com.mobile.indiapp.message.bean.MessageModel;

/**
 * 消息管理器接口
 */
public interface MessageManager {

    /**
     * 从数据存储介质中重新加载消息
     */
    void reload();

    /**
     * 处理消息对象 {@code message} 的展示逻辑
     *
     * @param messageModel 消息对象
     */
    void handle(MessageModel messageModel);

    /**
     * 预加载所有已缓存消息的图片
     */
    void showAll();

    /**
     * 获取消息管理的位置 {@code position}
     *
     * @return 该消息管理器的位置
     */
    int getPosition();

}
