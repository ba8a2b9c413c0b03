package com.mobile.indiapp.bean;

import java.util.List;

/**
 * An app detail reply: the app, the business apps and the topic special shown with it.
 */
public class AppDetailBean {

    public AppDetails app;
    public List<AppDetails> businessApp;
    public AppSpecial topic;

    public AppDetails getApp() {
        return app;
    }

    public List<AppDetails> getBusinessApp() {
        return businessApp;
    }

    public AppSpecial getTopic() {
        return topic;
    }
}
