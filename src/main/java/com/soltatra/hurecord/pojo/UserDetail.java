package com.soltatra.hurecord.pojo;

/**
 * The logged-in user, as user/token (login) and user answer it. token is only filled by the login
 * answer. gender is 1 for male and 0 for female, the same values the profile screen sends back.
 */
public class UserDetail {
    private int id;
    private String token;       // access-token for later requests
    private String nickName;    // 昵称
    private String avatar;      // 头像链接
    private int gender;         // 性别 1男 0女
    private int focusNum;       // 粉丝数
    private int focusingNum;    // 关注数
    private int laudedNum;      // 获赞数(用户所有的文章加起来的点赞数)

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGenderMen() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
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
}
