package com.mobile.indiapp.story.bean;

/**
 * A story resource package the server offers: the archive's md5 as id, where to download it and its version.
 */
public class StoryPackage {

    public String id;
    public String downloadUrl;
    public int skinVersionCode;
}
