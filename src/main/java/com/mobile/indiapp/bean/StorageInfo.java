package com.mobile.indiapp.bean;

/**
 * Total and free bytes of one storage.
 */
public class StorageInfo {

    public long allSize;
    public long freeSize;
}
