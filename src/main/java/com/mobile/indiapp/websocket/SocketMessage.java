package com.mobile.indiapp.websocket;

/**
 * The kinds of message a local web page sends to the app's socket: type is the listener type, key the
 * JSON key that marks the kind.
 */
public enum SocketMessage {
    FASTDOWNLOAD(1, "file_url"),
    NINEAPPSINFO(2, "appinfo");

    public final int type;
    public final String key;

    SocketMessage(int type, String key) {
        this.type = type;
        this.key = key;
    }
}
