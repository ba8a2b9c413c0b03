/*
 * Checks whether a MessageModel can be used: it must be non-null, have a positive id, fall inside
 * its time window and have a type that appears among MessageModel.Type's declared constants.
 * parseIds separately turns a comma-separated id string into a list of ints sorted from largest to
 * smallest.
 */
package app.message.helper;

import android.text.TextUtils;

import com.mobile.indiapp.message.bean.MessageModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageValidator {

    /**
     * Parses a comma separated list of numeric ids, sorted in descending order.
     */
    public static List<Integer> parseIds(String idsStr) {
        // An empty input returns null. A non-empty input with no usable ids returns an empty list
        // instead.
        if(TextUtils.isEmpty(idsStr)){
            return null;
        }
        List<Integer> out = new ArrayList<>();
        String[] idArr = idsStr.split(",");
        if(idArr != null && idArr.length > 0){
            int[] ids = new int[idArr.length];
            for(int i = 0; i < ids.length; i++){
                String id = idArr[i];
                try {
                    // Entries that are not all digits are skipped. Values too large for an int are
                    // skipped through the caught exception. For example, "3,10,x,7" gives [10, 7,
                    // 3].
                    if(!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)){
                        out.add(Integer.parseInt(id));
                    }
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
        }
        if (!out.isEmpty()) {
            Collections.sort(out, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    // Subtraction is safe here because only digit strings get in, so every value
                    // is zero or more.
                    return rhs - lhs;
                }
            });
        }
        return out;
    }

    public static boolean isValid(MessageModel msg) {
        // The && order matters. isNull is checked first so the later checks never dereference a
        // null message.
        return !isNull(msg)
                && hasValidId(msg)
                && isWithinTimeWindow(msg)
                && hasKnownType(msg);
    }

    public static boolean isNull(MessageModel msg) {
        return msg == null;
    }

    public static boolean hasValidId(MessageModel msg) {
        return msg.getId() > 0;
    }

    /**
     * Non-positive times mean unset. With only start set, the message passes, started or not. With
     * both set, end must be after now and after start.
     */
    public static boolean isWithinTimeWindow(MessageModel msg) {
        long start = msg.getStartTime();
        long end = msg.getEndTime();
        final long cur = System.currentTimeMillis();
        boolean within = false;
        if (start <= 0 && end <= 0) {
            within = true;
        } else {
            if (start <= 0) {
                within = end > cur;
            } else if (end <= 0) {
                within = true;
            } else {
                // For example, start 100 with end 50 fails, because end must come after start even
                // if it is still in the future.
                within = end > cur && end > start;
            }
        }
        return within;
    }

    public static boolean hasKnownType(MessageModel msg) {
        // Each declared field of MessageModel.Type is read as a static int and compared with the
        // message type. Fields that throw IllegalAccessException are skipped.
        Field[] field = MessageModel.Type.class.getDeclaredFields();
        for(int i=0; i< field.length; i++){
            Field fd = field[i];
            try {
                int value = fd.getInt(null);
                int type = msg.getType();
                if(value == type){
                    return true;
                }
            } catch (IllegalAccessException e) {
            }
        }
        return false;
    }

}
