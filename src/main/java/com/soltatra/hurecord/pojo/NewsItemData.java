/*
 * Carries one article through lists and playback: server-side metadata, per-user flags, and
 * playback state such as progress, playStatus and listPos. It implements Parcelable so the whole
 * object can pass between Android components. writeToParcel and the Parcel constructor must stay
 * in exact lockstep, field for field, because a Parcel is read back by position. Getters expose
 * every field, while setters cover only the values that change on the client, such as counts,
 * flags, progress and status.
 */
package com.soltatra.hurecord.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsItemData implements Parcelable{
    private int id;

    private String title;
    private String picture;
    private String sourceUrl;
    private String summery;
    private long createTime;
    private int userId;

    private int readNum;
    private int laudNum;
    private int progress;  // 播放进度
    private int playStatus; // 播放状态(暂停，播放)
    private int favoriteNum;
    private String nickName;
    private String avatar; // 头像链接
    private boolean favoriteFlag;
    private boolean laudFlag;
    private boolean focusFlag; // 用户是否关注该作者(当且仅当用户已登录，字段才有效，游客是false)

    /**
     * Kept as a raw int and written to the Parcel as one; only isMaleGender interprets it.
     */
    private int gender;

    private int auditStatus; //文章审核状态(10-未审，1-通过，2-拒绝)
    private int status; //是否删除 (-1删除,1未删除)
    private int categoryType; //文章类别:1-音频,2-视频
    private int listPos;  //该文章在播放列表的index

    private int typeId;  // 文章所属专栏id
    /**
     * from and typeId have getters but no setters, so they keep whatever value the instance was
     * created with.
     */
    private String from;

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setLaudNum(int laudNum) {
        this.laudNum = laudNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setFavoriteFlag(boolean favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public void setLaudFlag(boolean laudFlag) {
        this.laudFlag = laudFlag;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSummery() {
        return summery;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getUserId() {
        return userId;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getLaudNum() {
        return laudNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isFavoriteFlag() {
        return favoriteFlag;
    }

    public boolean isLaudFlag() {
        return laudFlag;
    }

    public boolean isFocusFlag() {
        return focusFlag;
    }

    public void setFocusFlag(boolean focusFlag) {
        this.focusFlag = focusFlag;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getListPos() {
        return listPos;
    }

    /**
     * listPos is written to the Parcel, so an item passed to another component keeps its playlist
     * index.
     */
    public void setListPos(int listPos) {
        this.listPos = listPos;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Any positive value counts as male: gender 1 or 2 gives true, while 0 or -1 gives false.
     */
    public boolean isMaleGender(){
        return gender > 0;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract. Each field must sit at the same position the Parcel
        // constructor reads it from, and a new field must be added at the same point in both
        // methods, or every later field is read into the wrong slot.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.picture);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.summery);
        dest.writeLong(this.createTime);
        dest.writeInt(this.userId);
        dest.writeInt(this.readNum);
        dest.writeInt(this.laudNum);
        dest.writeInt(this.progress);
        dest.writeInt(this.playStatus);
        dest.writeInt(this.favoriteNum);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        // Each boolean goes out as one byte, 1 for true and 0 for false, to match the readByte()
        // != 0 checks on the reading side.
        dest.writeByte(this.favoriteFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.laudFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.focusFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.gender);
        dest.writeInt(this.auditStatus);
        dest.writeInt(this.status);
        dest.writeInt(this.categoryType);
        dest.writeInt(this.listPos);
        dest.writeInt(this.typeId);
        dest.writeString(this.from);
    }

    /**
     * The public no-argument constructor leaves every field at its Java default of 0, false or
     * null.
     */
    public NewsItemData() {
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them; a
     * string that was null when written comes back null.
     */
    protected NewsItemData(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.picture = in.readString();
        this.sourceUrl = in.readString();
        this.summery = in.readString();
        this.createTime = in.readLong();
        this.userId = in.readInt();
        this.readNum = in.readInt();
        this.laudNum = in.readInt();
        this.progress = in.readInt();
        this.playStatus = in.readInt();
        this.favoriteNum = in.readInt();
        this.nickName = in.readString();
        this.avatar = in.readString();
        // Any non-zero byte maps to true, so only 0 decodes as false.
        this.favoriteFlag = in.readByte() != 0;
        this.laudFlag = in.readByte() != 0;
        this.focusFlag = in.readByte() != 0;
        this.gender = in.readInt();
        this.auditStatus = in.readInt();
        this.status = in.readInt();
        this.categoryType = in.readInt();
        this.listPos = in.readInt();
        this.typeId = in.readInt();
        this.from = in.readString();
    }

    /**
     * Android needs this public static CREATOR field to unparcel the type. createFromParcel
     * delegates to the protected constructor, and newArray allocates an array of null slots of the
     * given size.
     */
    public static final Parcelable.Creator<NewsItemData> CREATOR = new Parcelable.Creator<NewsItemData>() {
        @Override
        public NewsItemData createFromParcel(Parcel source) {
            return new NewsItemData(source);
        }

        @Override
        public NewsItemData[] newArray(int size) {
            return new NewsItemData[size];
        }
    };
}
