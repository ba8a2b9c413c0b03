/*
 * Loads the messages stored at position 4 through MessageDao and returns MessageHelper.toIdMap's
 * result unchanged, with no merging or null handling. TypeFourMessageSourceAlt runs the same query
 * and conversion.
 */
package app.message.source;

import android.content.Context;

import app.database.MessageDao;
import app.message.helper.MessageHelper;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.Map;

public class TypeFourMessageSource implements MessageSource {

    @Override
    public Map<Integer, MessageModel> getMessages() {

        final Context context = NineAppsApplication.getAppContext();
        Map<Integer, MessageModel> messageModelMap = MessageHelper.toIdMap(MessageDao.getInstance(context).queryByPosition(4));
        return messageModelMap;
    }
}
