package com.mobile.indiapp.message.bean;

/**
 * One step of a message's way (pull request, response, receive, insert, trigger, failure) handed to
 * the MessageListener of MessageApi: the step's event name, the message it concerns, a fail code
 * and an error text, each where the step has one.
 */
public class MessageWrapper {

    public String event;
    public MessageModel message;
    public int failCode;
    public String errorMessage;

    public MessageWrapper(String event) {
        this.event = event;
    }

    public static MessageWrapper get(String event) {
        return new MessageWrapper(event);
    }

    public static MessageWrapper get(String event, String errorMessage) {
        MessageWrapper wrapper = new MessageWrapper(event);
        wrapper.errorMessage = errorMessage;
        return wrapper;
    }

    public static MessageWrapper get(String event, MessageModel message) {
        MessageWrapper wrapper = new MessageWrapper(event);
        wrapper.message = message;
        return wrapper;
    }

    public static MessageWrapper get(String event, MessageModel message, int failCode) {
        MessageWrapper wrapper = get(event, message);
        wrapper.failCode = failCode;
        return wrapper;
    }

    public static MessageWrapper get(String event, int failCode, String errorMessage) {
        MessageWrapper wrapper = get(event, errorMessage);
        wrapper.failCode = failCode;
        return wrapper;
    }

    public String getEvent() {
        return event;
    }

    public MessageModel getMessage() {
        return message;
    }

    public int getFailCode() {
        return failCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "MessageWrapper{" + event + ", " + message + ", failCode=" + failCode + ", " + errorMessage + "}";
    }
}
