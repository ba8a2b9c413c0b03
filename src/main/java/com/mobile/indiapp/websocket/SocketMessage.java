package com.mobile.indiapp.websocket;

/**
 * The kinds of message a local web page sends to the app's socket: g is the listener type, h the
 * JSON key that marks the kind.
 */
public enum SocketMessage {
    FASTDOWNLOAD(1, "file_url"),
    NINEAPPSINFO(2, "appinfo");

    public final int g;
    public final String h;

    SocketMessage(int type, String key) {
        this.g = type;
        this.h = key;
    }
}
