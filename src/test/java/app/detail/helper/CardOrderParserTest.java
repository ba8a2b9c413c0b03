/*
 * Stores JSON in the appDetailColumnOrder pref and reads it back through CardOrderParser's three
 * getters, one for each page type. A complete object per page type gives its numbers, and some
 * JSON keys feed fields with other names. A page type whose object lacks a required key, or JSON
 * that is not an object, makes the getter return the defaults of a fresh order bean.
 */
package app.detail.helper;

import static org.junit.Assert.assertEquals;

import app.core2.AppPrefKeys;
import app.util2.PrefsStore;
import com.mobile.indiapp.appdetail.bean.CommerceCardOrder;
import com.mobile.indiapp.appdetail.bean.GameCardOrder;
import com.mobile.indiapp.appdetail.bean.NormalCardOrder;
import com.mobile.indiapp.common.NineAppsApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail page's card order, read from the stored appDetailColumnOrder configuration. */
@RunWith(RobolectricTestRunner.class)
public class CardOrderParserTest {
    /**
     * The eight keys that all three page types share, numbered 1 to 8.
     */
    private static final String COMMON =
            "\"desc\":1,\"label\":2,\"beta\":3,\"score\":4,\"special\":5,\"recommend\":6,\"person\":7,\"edit_recommend\":8";

    private static void store(String json) {
        PrefsStore.putString(NineAppsApplication.getInstance(), AppPrefKeys.appDetailColumnOrder, json);
    }

    @Test
    public void readsEachPageTypeOrder() {
        // Software adds obb 9; games add news 11, video 12, gift 13 and single_recommend 14;
        // commerce adds coupons 15.
        store("{\"softOrder\":{" + COMMON + ",\"obb\":9},"
                + "\"gameOrder\":{" + COMMON + ",\"news\":11,\"video\":12,\"gift\":13,\"single_recommend\":14},"
                + "\"commerceOrder\":{" + COMMON + ",\"coupons\":15}}");
        NormalCardOrder normal = CardOrderParser.getNormalCardOrder();
        assertEquals(6, normal.recommend);
        assertEquals(9, normal.obb);
        // softOrder has no single key, so the field keeps the default of a new NormalCardOrder.
        assertEquals(new NormalCardOrder().single, normal.single);
        GameCardOrder game = CardOrderParser.getGameCardOrder();
        // The JSON key "news" fills the game order's info field.
        assertEquals(11, game.info);
        assertEquals(12, game.video);
        // The key "single_recommend" fills the single field.
        assertEquals(14, game.single);
        assertEquals(15, CardOrderParser.getCommerceCardOrder().coupons);
    }

    @Test
    public void missingRequiredKeyOrBadValueFallsBackToDefaults() {
        // gameOrder lacks news and single_recommend, and softOrder has only desc.
        store("{\"gameOrder\":{" + COMMON + ",\"video\":12,\"gift\":13},\"softOrder\":{\"desc\":1}}");
        GameCardOrder game = CardOrderParser.getGameCardOrder();
        // Even the keys that were present (recommend 6, video 12) are dropped: the test expects
        // the defaults of a fresh GameCardOrder for the whole order.
        assertEquals(new GameCardOrder().recommend, game.recommend);
        assertEquals(new GameCardOrder().video, game.video);
        assertEquals(new NormalCardOrder().desc, CardOrderParser.getNormalCardOrder().desc);
        // A top-level array rather than an object also yields defaults.
        store("[1,2]");
        assertEquals(new CommerceCardOrder().coupons, CardOrderParser.getCommerceCardOrder().coupons);
    }
}
