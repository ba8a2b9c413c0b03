/*
 * Turns a JSON array of condition groups into nested lists of key, value and expression items.
 * There is one inner list per group, and source order is kept at both levels.
 */
package com.mobile.indiapp.bean.local;

import app.util2.LogUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ConditionItem {

    public String key;
    public String value;
    public String expression;

    /**
     * Each array element must be an object with a "conditionItems" array whose entries hold "key",
     * "value" and "expression". For example,
     * [{"conditionItems":[{"key":"a","value":"1","expression":"="}]}] yields one list holding one
     * item. Input that is not an array makes Gson throw, and an empty array returns an empty list.
     */
    public static List<List<ConditionItem>> parseCondition(String jsonString) {
        List<List<ConditionItem>> result = new ArrayList<>();
        JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
        if (array != null) {
            for (int j = 0; j < array.size(); j++) {
                JsonArray items = array.get(j).getAsJsonObject().get("conditionItems").getAsJsonArray();
                List<ConditionItem> conditionItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    JsonObject item = items.get(i).getAsJsonObject();
                    ConditionItem c = new ConditionItem();
                    c.key = item.get("key").getAsString();
                    c.value = item.get("value").getAsString();
                    c.expression = item.get("expression").getAsString();
                    conditionItems.add(c);
                    LogUtils.logVerbose(c.key + "/" + c.value + "/" + c.expression);
                }
                result.add(conditionItems);
            }
        }
        return result;
    }
}
