package com.mobile.indiapp.bean.local;

import java.io.Serializable;

/**
 * A message the server hands out ahead, shown locally when its trigger condition is met (stored in
 * local_trigger_message): its texts and pictures, the app it offers, its time window and counters.
 */
public class LocalMessage implements Serializable {

    public long msgId;
    public String title;
    public String content;
    public String appTitle;
    public String appDescription;
    public String icon;
    public String pictureUrl;
    public String packageName;
    public String downloadUrl;
    public long publishId;
    public long startTime;
    public long endTime;
    public long updateTime;
    public long lastShowTime;
    public String condition;
    public String displayStatus;
    public int weight;
    public int displayCount;
    public int shewCount;
    public int maxCancelCount;
    public int hasCancelCount;
}
