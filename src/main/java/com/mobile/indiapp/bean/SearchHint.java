package com.mobile.indiapp.bean;

import java.util.List;

/**
 * The search suggestions for a typed text: the suggested apps and words, and the reply's batch id.
 */
public class SearchHint {

    public String batchId;
    public List<SearchHintApp> searchHintAppList;
    public List<String> searchHintWords;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public List<SearchHintApp> getSearchHintAppList() {
        return searchHintAppList;
    }

    public void setSearchHintAppList(List<SearchHintApp> searchHintAppList) {
        this.searchHintAppList = searchHintAppList;
    }

    public List<String> getSearchHintWords() {
        return searchHintWords;
    }

    public void setSearchHintWords(List<String> searchHintWords) {
        this.searchHintWords = searchHintWords;
    }
}
