/*
 * Holds an author's profile and counters. Only laudedNum and focusFlag have setters, so they are
 * the two values that code holding an instance can change after it is built.
 */
package com.soltatra.hurecord.pojo;

public class AuthorDetail {
    private int id; // 作者ID
    private String nickName; // 昵称
    private String avatar; // 头像链接
    private String gender; // 性别
    private int focusNum; // 粉丝数
    private int focusingNum; // 关注数
    private int laudedNum; // 点赞数(作者所有的文章加起来的点赞数)
    private boolean focusFlag; // 用户是否关注该作者(当且仅当用户已登录，字段才有效，游客是false)

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public int getFocusNum() {
        return focusNum;
    }

    public int getFocusingNum() {
        return focusingNum;
    }

    public int getLaudedNum() {
        return laudedNum;
    }

    /**
     * Replaces the total outright, so the caller works out any increment or decrement itself.
     */
    public void setLaudedNum(int laudedNum) {
        this.laudedNum = laudedNum;
    }

    public boolean isFocusFlag() {
        return focusFlag;
    }

    public void setFocusFlag(boolean focusFlag) {
        this.focusFlag = focusFlag;
    }
}
