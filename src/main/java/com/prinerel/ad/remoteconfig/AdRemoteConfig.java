package com.prinerel.ad.remoteconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the ads of one ad slot go in a list, from the remote config. Model 1 gives the positions of
 * each page under "items" (page number as key); model 2 gives [page, position, count] entries in
 * "randomList", whose positions on a page are used in order. mixCount, appCount and gameCount are
 * how many ads of the slot (all, apps, games) are kept loaded ahead. action is what a click on an
 * ad of the slot opens (1: the app's detail page, 2: the detail page with the ad's own click).
 */
public class AdRemoteConfig {
    public static final int MODEL_FIXED = 1;
    public static final int MODEL_LIST = 2;

    public int model = MODEL_FIXED;
    public Map<String, List<Integer>> items = new HashMap<>();
    public List<List<Integer>> randomList = new ArrayList<>();
    public int mixCount;
    public int appCount;
    public int gameCount;
    public int action;

    public int getAction() {
        return action;
    }

    public int getMixCount() {
        return mixCount;
    }

    public int getAppCount() {
        return appCount;
    }

    public int getGameCount() {
        return gameCount;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public List<List<Integer>> getRandomList() {
        return randomList;
    }

    /**
     * The positions of the ads on a page, or null when the page has none.
     */
    public List<Integer> getItems(int page) {
        if (model == MODEL_LIST) {
            List<Integer> positions = new ArrayList<>();
            if (randomList != null) {
                for (List<Integer> entry : randomList) {
                    if (entry != null && entry.size() >= 2 && entry.get(0) == page) {
                        positions.add(entry.get(1));
                    }
                }
            }
            return positions.isEmpty() ? null : positions;
        }
        return items == null ? null : items.get(String.valueOf(page));
    }

    /**
     * How many ads a page takes.
     */
    public int getCount(int page) {
        List<Integer> positions = getItems(page);
        return positions == null ? 0 : positions.size();
    }
}
