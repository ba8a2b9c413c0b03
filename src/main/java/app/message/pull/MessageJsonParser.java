/*
 * Turns a pull response that must be a JSON array of objects into a list of MessageModel, marking
 * each message with channel 2. PullProcessTask names this class as its parser. Any exception, from
 * malformed JSON or from a single bad element, discards the whole batch. It then reports a
 * "message_fail" event with code 103 and returns null.
 */
package app.message.pull;

import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.bean.MessageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.message.api.MessageApi;
import app.message.worker.MessageParser;

public class MessageJsonParser implements MessageParser<List<MessageModel>> {

    @Override
    public List<MessageModel> parse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            final int size = jsonArray.length();
            List<MessageModel> messageList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // The cast throws ClassCastException for a non-object element, so one bad entry
                // fails every message in the response.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                MessageModel message = app.message.helper.MessageParser.parseMessage(jsonObject);
                message.setChannel(2);
                messageList.add(message);
            }
            return messageList;
        } catch (Exception e) {
            MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_fail", 103, e.getMessage()));
            e.printStackTrace();
            // A null result makes PullProcessTask.onResult return without doing anything, the same
            // as an empty array.
            return null;
        }
    }
}
