/*
 * Merges the messages stored at positions 1 and 4 into one new map. A null or empty result for
 * either position is skipped, so the caller always gets a non-null map, possibly empty.
 */
package app.message.source;

import android.content.Context;

import app.database.MessageDao;
import app.message.helper.MessageHelper;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.HashMap;
import java.util.Map;

public class CombinedMessageSource implements MessageSource {

    @Override
    public Map<Integer, MessageModel> getMessages() {

        final Context context = NineAppsApplication.getAppContext();
        Map<Integer, MessageModel> lockScreenMessages = new HashMap<>();

        Map<Integer, MessageModel> lockScreenMessagesT1 = MessageHelper.toIdMap(MessageDao.getInstance(context).queryByPosition(1));
        if (lockScreenMessagesT1 != null && !lockScreenMessagesT1.isEmpty()) {
            lockScreenMessages.putAll(lockScreenMessagesT1);
        }

        // Position 4 is copied after position 1, so on a shared key its message replaces the
        // position-1 one. For example, id 7 present in both keeps the position-4 entry.
        Map<Integer, MessageModel> lockScreenMessagesT4 = MessageHelper.toIdMap(MessageDao.getInstance(context).queryByPosition(4));
        if (lockScreenMessagesT4 != null && !lockScreenMessagesT4.isEmpty()) {
            lockScreenMessages.putAll(lockScreenMessagesT4);
        }
        return lockScreenMessages;
    }
}
