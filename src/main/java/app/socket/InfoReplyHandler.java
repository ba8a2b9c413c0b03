package app.socket;

import app.util2.LogUtils;
import app.util2.ReportParams;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobile.indiapp.websocket.SocketMessage;

import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;

public class InfoReplyHandler implements MessageListener {


    public static final String TAG = "b";
    public Gson gson = null;

    @Override
    public void handleMessage(WebSocket webSocket, JsonObject json) {
        LogUtils.logVerbose(TAG, "onSocketMessage");
        if (json != null && json.has(SocketMessage.NINEAPPSINFO.key)) {
            Map<String, Object> msg = new HashMap<String, Object>(ReportParams.buildParams());
            msg.put("pv", 1);
            String jsonMessage = toJson(msg);
            sendMessage(webSocket, jsonMessage);
        }
    }

    public final String toJson(Map<String, Object> msg) {
        if (msg == null) {
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        String json = null;
        try {
            json = gson.toJson(msg);
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, e);
        }
        return json;
    }

    public final void sendMessage(WebSocket socket, String msg) {
        LogUtils.logVerbose(TAG, "safeSendMessage: " + msg);
        if (null == socket || msg == null) {
            LogUtils.logDebug(TAG, "webSocket or message is empty");
            return;
        }
        try {
            socket.send(msg);
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, e);
        }
    }

    public static InfoReplyHandler instance;

    public static InfoReplyHandler getInstance() {
        if (instance == null) {
            synchronized (InfoReplyHandler.class) {
                if (instance == null) {
                    instance = new InfoReplyHandler();
                }
            }
        }
        return instance;
    }

}
