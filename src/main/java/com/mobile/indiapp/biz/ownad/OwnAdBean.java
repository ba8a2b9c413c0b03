package com.mobile.indiapp.biz.ownad;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A house ad of the store (banner rule from the server), cached in own_ads_cache. showedTimes keeps
 * the shows of the day in its low bits and the day in the bits from 10 up.
 */
@Entity(tableName = "own_ads_cache")
public class OwnAdBean {
    public String picture;
    public String publishId;
    public String newVersionContent;
    @PrimaryKey
    public int id;
    public String detail;
    public long beginTime;
    public long endTime;
    public int bannerType;
    public long updateTime;
    public String title;
    public String type;
    public String cardPosition;
    public String appIconUrl;
    public int businessType;
    public int invalidLimit;
    public String packageName;
    public int showedTimes;
    public int isFilterApp;
}
