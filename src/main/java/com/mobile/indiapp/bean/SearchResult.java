package com.mobile.indiapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A search reply: the apps found, the special apps, the special-style apps and the keyword the
 * server searched for after correcting the typed one.
 */
public class SearchResult {

    public List<AppDetails> apps;
    public List<AppDetails> specialApps;
    public String correctKeyWord;
    public List<SpecialStyleApp> specialStyleApps;
    public List<AppDetails> list;

    /**
     * The results as the list shows them, special apps first; built once, so changes to it stay.
     */
    public List<AppDetails> getList() {
        if (list == null) {
            list = new ArrayList<>();
            if (specialApps != null) {
                list.addAll(specialApps);
            }
            if (apps != null) {
                list.addAll(apps);
            }
        }
        return list;
    }

    /** An app shown in a special style among the results, with the style's picture. */
    public static class SpecialStyleApp {
        public AppDetails app;
        public String imgUrl;
        public int styleType;
        /** The publish id of the result app this style belongs to. */
        public String publishId;
        /** The highlight text shown on that app's row. */
        public String words;
        public List<AppDetails> recommendApps;

        public String getPublishId() {
            return publishId;
        }

        public String getWords() {
            return words;
        }

        public List<AppDetails> getRecommendApps() {
            return recommendApps;
        }
    }
    public List<AppDetails> getApps() {
        return apps;
    }

    public void setApps(List<AppDetails> apps) {
        this.apps = apps;
    }

    public List<AppDetails> getSpecialApps() {
        return specialApps;
    }

    public void setSpecialApps(List<AppDetails> specialApps) {
        this.specialApps = specialApps;
    }

    public String getCorrectKeyWord() {
        return correctKeyWord;
    }

    public void setCorrectKeyWord(String correctKeyWord) {
        this.correctKeyWord = correctKeyWord;
    }
}
