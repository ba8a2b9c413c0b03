package com.mobile.indiapp.biz.album.bean;

import com.mobile.indiapp.bean.AppDetails;

import java.util.List;

/**
 * The "data" of /ugc/album/detail: its author, the album and its apps. code is the answer's
 * top-level code (200 when found).
 */
public class AlbumDetail {

    public int code;
    public UserInfo userInfo;
    public AlbumInfo albumInfo;
    public List<App> apps;

    public static class UserInfo {
        public String uid;
        public String nickname;
        public String avatarUrl;
        /** 1 for a certified author. */
        public int userType;
    }

    public static class AlbumInfo {
        public int id;
        public String title;
        public String description;
        public long updateTime;
        public String likeNum;
        public String commentNum;
        public String viewNum;
        /** 1 when the signed-in user likes this album. */
        public int likeStatus;
    }

    public static class App {
        public String desc;
        public AppDetails appInfo;
    }
}
