/*
 * Tracks per-card display state in integer preferences and decides whether a content card may
 * appear. Each card id gets one int, stored under a fixed prefix followed by the id, and
 * CardStateCodec packs four fields into it: a closed flag, a show count, a day of month and an
 * update count. Every setter here reads that int, rewrites one field and saves it back, so fields
 * written by other methods survive. shouldShow combines the required-app, show-limit and
 * time-window checks, while updateDailyShow and recordUpdate reopen the card and zero its count
 * when the day or the card's update count changes.
 */
package app.contentcard;

import android.net.Uri;
import android.text.TextUtils;

import app.util2.AppInstallHelper;
import app.util2.PrefsStore;
import link.router.LinkIntents;

import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Calendar;

public class ContentCardHelper {

    /**
     * Key prefix with the card id appended directly, so card 7 is stored under this prefix
     * followed by 7.
     */
    private static final String CONTENT_CARD = "key_content_card";

    public static void saveInt(String key, int value) {
        PrefsStore.putInt(NineAppsApplication.getContext(), key, value);
    }

    /**
     * Two separate read-modify-write steps; the day and update count fields are left as they were.
     */
    public static void resetCard(int cardId) {
        markCardOpen(cardId);
        resetShowCount(cardId);
    }

    public static int getShowCount(int cardId) {
        // A closed card reports 0 whatever count is stored, so isWithinMaxShowCount passes for it
        // whenever the limit is at least 1.
        if (isCardClosed(cardId)) {
            return 0;
        }
        return CardStateCodec.getShowCount(getIntPref(CONTENT_CARD + cardId));
    }

    public static boolean isWithinMaxShowCount(ContentCard contentCard) {
        // A max of 0 means no limit. Otherwise the next showing must still fit: with max 3, a
        // stored count of 2 passes (2 + 1 <= 3) and a count of 3 fails.
        return contentCard != null && (contentCard.getMaxShowCount() == 0 || getShowCount(contentCard.getId()) + 1 <= contentCard.getMaxShowCount());
    }

    public static boolean isInShowTime(ContentCard contentCard) {
        boolean inShowTime = false;
        if (contentCard == null) {
            return false;
        }
        // A zero at either end turns the window off, so the card counts as in time.
        if (contentCard.getShowTimeStart() == 0 || contentCard.getShowTimeEnd() == 0) {
            return true;
        }
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        // Both bounds are exclusive and compared with the current epoch milliseconds, so the exact
        // start or end instant falls outside the window.
        if (contentCard.getShowTimeStart() < timeInMillis && timeInMillis < contentCard.getShowTimeEnd()) {
            inShowTime = true;
        }
        return inShowTime;
    }

    public static void updateDailyShow(ContentCard contentCard) {
        if (contentCard == null) {
            return;
        }
        int intPref = getIntPref(CONTENT_CARD + contentCard.getId());
        int day = CardStateCodec.getDay(intPref);
        // DAY_OF_MONTH's 1-31 range fits the 5-bit day field.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The stored day is 0 until first written and today is 1-31, so the first call for a card
        // always resets it. Example: stored day 3, today 4, the flag and count are cleared and 4
        // is written; on day 4 of the next month the day matches again and nothing resets.
        if (day != today) {
            resetCard(contentCard.getId());
            // Reads the pref again because resetCard has just rewritten it; building on intPref
            // would put back the old flag and count.
            saveInt(CONTENT_CARD + contentCard.getId(), CardStateCodec.withDay(getIntPref(CONTENT_CARD + contentCard.getId()), String.valueOf(today)));
        }
    }

    public static void recordUpdate(ContentCard contentCard) {
        if (contentCard == null) {
            return;
        }
        // When the card's update count differs from the stored one, flag and count start over; the
        // new count is stored either way. An unstored card reads update count 0, so a card whose
        // count is 0 triggers no reset.
        if (isUpdateChanged(contentCard.getId(), contentCard.getUpdateCount())) {
            resetCard(contentCard.getId());
        }
        String key = CONTENT_CARD + contentCard.getId();
        saveInt(key, CardStateCodec.withUpdateCount(getIntPref(key), contentCard.getUpdateCount()));
    }

    public static boolean shouldShow(ContentCard contentCard) {
        // Only reads state; it changes no counts and does not refresh the stored day.
        return contentCard != null && isRequiredAppInstalled(contentCard)&& isWithinMaxShowCount(contentCard) && isInShowTime(contentCard);
    }

    public static int getIntPref(String key) {
        // Missing keys read as 0, which decodes as open, count 0, day 0 and update count 0.
        return PrefsStore.getInt(NineAppsApplication.getContext(), key, 0);
    }

    public static void bumpShowCount(int cardId) {
        String key = CONTENT_CARD + cardId;
        // Adding 2 raises the show count field, which starts at bit 1, by one: state 6 (open,
        // count 3) becomes 8 (open, count 4).
        saveInt(key, CardStateCodec.increment(getIntPref(key)));
    }

    public static boolean isCardClosed(int cardId) {
        return CardStateCodec.isCardFlagSet(getIntPref(CONTENT_CARD + cardId));
    }

    public static boolean hasRequiredApp(ContentCard contentCard) {
        // True only when the card names a required app; an empty name means there is no
        // requirement.
        return contentCard != null && !TextUtils.isEmpty(contentCard.getNeedAppInstalledAppName());
    }

    public static boolean isRequiredAppInstalled(ContentCard card){
        // A card with no required app passes; otherwise the named package must be installed.
        return card != null && (!hasRequiredApp(card) ||
                AppInstallHelper.isPackageInstalled(NineAppsApplication.getContext(), card.getNeedAppInstalledAppName()));
    }

    public static void markCardClosed(int cardId) {
        String key = CONTENT_CARD + cardId;
        // The stored show count is kept, but getShowCount reports 0 while this flag is set.
        saveInt(key, CardStateCodec.withCardFlag(getIntPref(key), true));
    }

    public static boolean isUpdateChanged(int cardId, int updateCount) {
        return updateCount != CardStateCodec.getUpdateCount(getIntPref(CONTENT_CARD + cardId));
    }

    public static void resetShowCount(int cardId) {
        String key = CONTENT_CARD + cardId;
        saveInt(key, CardStateCodec.withShowCount(getIntPref(key), 0));
    }

    public static void markCardOpen(int cardId) {
        String key = CONTENT_CARD + cardId;
        saveInt(key, CardStateCodec.withCardFlag(getIntPref(key), false));
    }

    /**
     * An explicit card position wins. Otherwise the page query parameter of the more-click URL is
     * used, so a URL whose query is page=top yields top. An empty URL, or one LinkIntents treats
     * as empty, gives null.
     */
    public static String getCardPage(ContentCard contentCard) {
        if (contentCard == null) {
            return null;
        }
        if (TextUtils.isEmpty(contentCard.cardPosition)) {
            String moreClickShowPage = contentCard.getMoreClickShowPage();
            Uri parse = TextUtils.isEmpty(moreClickShowPage) ? null : Uri.parse(moreClickShowPage);
            return !LinkIntents.isEmptyUri(parse) ? parse.getQueryParameter("page") : null;
        }
        return contentCard.cardPosition;
    }

    public static String fillTrackPlaceholders(String template, ContentCard card, int typeStr) {
        // With a null card the template comes back unchanged, placeholders included. Example:
        // template 175_{type}_1_1_{id}, card id 42 and type 2 give 175_2_1_1_42.
        return card == null ? template : template.replace("{id}", Integer.toString(card.getId()))
                .replace("{type}", Integer.toString(typeStr));
    }

    /**
     * Packs the card state into one int: bit 0 is the closed flag, bits 1-8 the show count,
     * bits 9-13 the day of month and bits 14 and up the update count.
     */
    public static class CardStateCodec {

        /**
         * Clears bit 0, then sets it again when closed is true.
         */
        public static int withCardFlag(int state, boolean closed) {
            int cleared = (state >> 1) << 1;
            // For state 6 (open, count 3) cleared stays 6, and closing gives 7.
            return closed ? cleared + 1 : cleared;
        }

        public static boolean isCardFlagSet(int state) {
            // Shifting left by 31 leaves only bit 0 at the top, and the unsigned shift brings it
            // back alone, so the result is 1 exactly when bit 0 is set.
            return (((state >> 0) << 31) >>> 31) == 1;
        }

        /**
         * Keeps the update count and the low 9 bits and replaces bits 9-13. The string must parse
         * as an integer; an empty one leaves state unchanged.
         */
        public static int withDay(int state, String day) {
            // The update count is shifted down to bit 0 and up by 5 to make room, the day is OR-ed
            // in, the result is shifted up 9 and bits 0-8 are restored. The day must fit in 5
            // bits. Example: state 0 with day "4" gives 4 << 9 = 2048.
            return !TextUtils.isEmpty(day) ? (((state >> 14) << 5) | Integer.valueOf(day).intValue()) << 9 | (state & 511) : state;
        }

        public static int getDay(int state) {
            // The mask 16383 keeps bits 0-13 and the shift drops the low 9, so 2048 gives 4.
            return (state & 16383) >>> 9;
        }

        public static int withShowCount(int state, int count) {
            // Same pattern with 8 bits of room: bits 9 and up are kept, the count is OR-ed in and
            // the closed bit is restored, so the count must be 0-255. Example: state 7 (closed,
            // count 3) with count 0 gives 1.
            return (((state >> 9) << 8) | count) << 1 | (state & 1);
        }

        public static int getShowCount(int state) {
            // Skips the flag bit and masks 8 bits: 7 gives 3.
            return (state >> 1) & 255;
        }

        public static int increment(int state) {
            return state + 2;
        }

        public static int withUpdateCount(int state, int count) {
            // Keeps bits 0-13 and puts the count in everything above them.
            return (16383 & state) | (count << 14);
        }

        public static int getUpdateCount(int state) {
            // Everything above bit 13 is the update count, so 16384 gives 1.
            return state >> 14;
        }

    }

}
