package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * A comment. name is the title of the commented object (my comments); commentUser and userImg
 * are the author (comments of a scenic area).
 */
public class CommentsEntity implements Serializable {

    private int commentId;
    private String createTime;
    private String content;
    private String name;
    private String commentUser;
    private String userImg;

    public int getCommentId() {
        return commentId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public String getUserImg() {
        return userImg;
    }
}
