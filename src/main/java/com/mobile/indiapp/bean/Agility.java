package com.mobile.indiapp.bean;

/**
 * An entry of the quick-entry (agility) row: its icon, title, link and place.
 */
public class Agility {

    public int id;
    public String title;
    public String iconUrl;
    public String content;
    public int position;
    public String batchId;

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getContent() {
        return content;
    }

    public String getBatchId() {
        return batchId;
    }
}
