package com.mobile.indiapp.biz.album.bean;

/**
 * One row of the album detail list: a section title (String), an app or a comment.
 */
public class AlbumDetailItem {

    public Object data;

    public AlbumDetailItem(Object data) {
        this.data = data;
    }
}
