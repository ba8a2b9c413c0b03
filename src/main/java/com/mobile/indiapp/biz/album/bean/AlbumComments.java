package com.mobile.indiapp.biz.album.bean;

import java.util.List;

/**
 * One page of an album's comments (the "data" of /ugc/album/comments).
 */
public class AlbumComments {

    public List<AlbumComment> commentInfo;

    public static class AlbumComment {
        public int commentId;
        public String content;
        public String nickName;
        public String avatarUrl;
    }
}
