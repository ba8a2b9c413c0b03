/*
 * Processes one batch of pulled messages, which MessageJsonParser produces through getLoaderClass.
 * Each message is first reported as received. It is then dropped with a failure code if it is
 * invalid (105) or stale (102). Otherwise it is saved through MessageDao. A positive save result
 * caches the message, enqueues it on the MessageDispatcher, reports it as inserted and logs it to
 * the stat service; any other result reports failure 106. isStale and cacheMessage come from the
 * MessageTask base class.
 */
package app.message.pull;

import android.content.Context;

import app.database.MessageDao;
import app.log.MessageLogger;
import app.message.api.MessageApi;
import app.message.helper.MessageValidator;
import app.message.worker.MessageDispatcher;
import app.message.worker.MessageParser;
import app.message.worker.MessageTask;

import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.bean.MessageWrapper;

import java.util.List;

public class PullProcessTask extends MessageTask {

    public PullProcessTask(Context context, String data) {
        super(context, data);
    }

    @Override
    public void onResult(List<MessageModel> list) {
        // Both a parse failure (null) and an empty array end here with no events.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (MessageModel message : list) {
            MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_receive", message));
            // Validity is checked before staleness, so a message that is both invalid and stale is
            // reported only with code 105.
            if (!MessageValidator.isValid(message)) {
                MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_fail", message, 105));
                MessageLogger.verbose("PullProcessRunnable.onParseMessages [!isValidMessage message:%s]",
                        message);
                continue;
            }
            if (isStale(message)) {
                MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_fail", message, 102));
                MessageLogger.verbose("PullProcessRunnable.onParseMessages [exist message:%s]", message);
                continue;
            }
            int result = MessageDao.getInstance(MessageApi.getContext()).save(message);
            MessageLogger.verbose("PullProcessRunnable.onParseMessages [message:%s result:%d]", message,
                    result);
            // Only a save result above zero counts as stored; dispatch and the insert event happen
            // only then.
            if (result > 0) {
                cacheMessage(message);
                MessageDispatcher.getInstance().enqueue(message);
                MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_insert", message));
                MessageApi.getStatService().logMessage(message);
            } else {
                MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_fail", message, 106));
            }
        }
    }

    @Override
    public Class<? extends MessageParser<List<MessageModel>>> getLoaderClass() {
        return MessageJsonParser.class;
    }
}
