/*
 * Reads the stored card order JSON for app details from preferences and turns one of its sections
 * into a card order object: softOrder for normal apps, gameOrder for games and commerceOrder for
 * commerce pages. Each getter starts from a fresh default order, fills the shared fields through
 * fillCardOrder, and then fills its own extra fields. If anything fails it falls back to a fresh
 * default, so callers always receive a non-null order.
 */
package app.detail.helper;

import app.core2.AppPrefKeys;
import app.util2.PrefsStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.appdetail.bean.CardOrder;
import com.mobile.indiapp.appdetail.bean.CommerceCardOrder;
import com.mobile.indiapp.appdetail.bean.GameCardOrder;
import com.mobile.indiapp.appdetail.bean.NormalCardOrder;
import com.mobile.indiapp.common.NineAppsApplication;

public class CardOrderParser {
    public static NormalCardOrder getNormalCardOrder() {
        NormalCardOrder cardOrder = new NormalCardOrder();
        try {
            String columnOrders = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), AppPrefKeys.appDetailColumnOrder);
            // Any failure here, such as text that is not JSON or a root that is not an object, is
            // caught below.
            JsonElement array = new JsonParser().parse(columnOrders);
            if (array != null) {
                JsonObject object = array.getAsJsonObject();
                // A missing softOrder section leaves the default order untouched.
                JsonObject orderObj = object.getAsJsonObject("softOrder");
                if (orderObj != null) {
                    fillCardOrder(cardOrder, orderObj);
                }
            }
        } catch (Exception e) {
            // A fresh object replaces one that fillCardOrder may have half filled before throwing,
            // so a partly parsed order is never returned.
            cardOrder = new NormalCardOrder();
        }
        return cardOrder;
    }

    /**
     * The eight keys read unconditionally must be present; a missing one makes get return null and
     * the following getAsInt throw, which the calling getter turns into a default order.
     * single_recommend and obb are optional and keep the object's current value when absent.
     */
    public static void fillCardOrder(CardOrder cardOrder, JsonObject orderObj) {
        cardOrder.desc = orderObj.get("desc").getAsInt();
        cardOrder.label = orderObj.get("label").getAsInt();
        cardOrder.beta = orderObj.get("beta").getAsInt();
        cardOrder.score = orderObj.get("score").getAsInt();
        cardOrder.special = orderObj.get("special").getAsInt();
        cardOrder.recommend = orderObj.get("recommend").getAsInt();
        cardOrder.person = orderObj.get("person").getAsInt();
        cardOrder.edit_recommend = orderObj.get("edit_recommend").getAsInt();
        if (orderObj.has("single_recommend")) {
            cardOrder.single = orderObj.get("single_recommend").getAsInt();
        }
        if (orderObj.has("obb")) {
            cardOrder.obb = orderObj.get("obb").getAsInt();
        }
    }


    public static GameCardOrder getGameCardOrder() {
        GameCardOrder cardOrder = new GameCardOrder();
        try {
            //Read from local data
            String columnOrders = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), AppPrefKeys.appDetailColumnOrder);
            JsonElement array = new JsonParser().parse(columnOrders);
            if (array != null) {
                JsonObject object = array.getAsJsonObject();
                JsonObject orderObj = object.getAsJsonObject("gameOrder");
                if (orderObj != null) {
                    fillCardOrder(cardOrder, orderObj);
                    // The news key fills the info field; news, video and gift are required for
                    // games, just like the shared keys.
                    cardOrder.info = orderObj.get("news").getAsInt();
                    cardOrder.video = orderObj.get("video").getAsInt();
                    cardOrder.gift = orderObj.get("gift").getAsInt();

                    if (orderObj.has("single_recommend")) {
                        cardOrder.single = orderObj.get("single_recommend").getAsInt();
                    }
                    if (orderObj.has("obb")) {
                        cardOrder.obb = orderObj.get("obb").getAsInt();
                    }
                }
            }

        } catch (Exception e) {
            cardOrder = new GameCardOrder();
        }
        return cardOrder;
    }

    public static CommerceCardOrder getCommerceCardOrder() {
        CommerceCardOrder cardOrder = new CommerceCardOrder();
        try {
            //Read from local data
            String columnOrders = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), AppPrefKeys.appDetailColumnOrder);
            JsonElement array = new JsonParser().parse(columnOrders);
            if (array != null) {
                JsonObject object = array.getAsJsonObject();
                JsonObject orderObj = object.getAsJsonObject("commerceOrder");
                if (orderObj != null) {
                    fillCardOrder(cardOrder, orderObj);
                    // coupons is required; without it the whole commerce order falls back to
                    // defaults.
                    cardOrder.coupons = orderObj.get("coupons").getAsInt();

                }
            }

        } catch (Exception e) {
            cardOrder = new CommerceCardOrder();
        }
        return cardOrder;
    }
}
