package com.mobile.indiapp.biz.album.bean;

/**
 * Albums as the popular albums list gives them.
 */
public class AlbumHomeData {

    public static class AlbumInfo {
        public int id;
        public String title;
        public String description;
        public String iconUrl;
        public String userNickName;
        public String userAvatarUrl;
        /** 1 for a certified author. */
        public int userType;
        public String likeNum;
        public String commentNum;
        public String viewNum;
        public int appNum;
        public long updateTime;
        /** 1 shows the hot marker. */
        public int isHot;
        public int category;
    }
}
