package com.mobile.indiapp.biz.appupdate.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One ignored update: the package and the version the user chose to skip (table ignored_apps).
 */
@Entity(tableName = "ignored_apps")
public class IgnoredApp {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String pkgName;

    public String version;
}
