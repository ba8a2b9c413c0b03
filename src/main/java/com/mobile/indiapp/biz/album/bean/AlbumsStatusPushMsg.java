package com.mobile.indiapp.biz.album.bean;

/**
 * New likes and comments on the user's albums since the last check.
 */
public class AlbumsStatusPushMsg {

    public int likeNum;
    public int commentNum;
}
