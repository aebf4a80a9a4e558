/*
 * Record of a followed author with id, nickname, avatar, follower count and createTime; it has
 * getters only, so nothing in the class changes these values.
 */
package com.soltatra.hurecord.pojo;

public class FocusAuthorPojo {
    private long createTime;
    private int authorId;
    private String nickName;
    private String avatar;
    private int focusNum;

    public int getAuthorId() {
        return authorId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getFocusNum() {
        return focusNum;
    }
}
