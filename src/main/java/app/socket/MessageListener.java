package app.socket;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

public interface MessageListener {
    void handleMessage(WebSocket socket, JsonObject json);

}
