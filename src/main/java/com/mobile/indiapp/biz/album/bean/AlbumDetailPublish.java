package com.mobile.indiapp.biz.album.bean;

/**
 * The comment entry row at the end of the album detail list.
 */
public class AlbumDetailPublish extends AlbumDetailItem {

    public AlbumDetailPublish(Object data) {
        super(data);
    }
}
