package com.mobile.indiapp.biz.album.bean;

/**
 * Answer to a posted comment: the answer's code and the new comment's id.
 */
public class PostCommentResult {

    public int code;
    public String commentId;
}
