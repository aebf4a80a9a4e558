/*
 * Describes one background music entry, with its id, display title, source link and creator, plus
 * a checked flag for selection state.
 */
package com.soltatra.hurecord.pojo;

public class BgMusicPojo {
    private int id;           //背景音乐库内的id
    private String title;     //即展示给用户的名称
    private String sourceLink;//音源链接
    private long createTime;  //创建时间
    private int createId;     //创建者id
    private boolean checked;  //是否选中

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCreateId() {
        return createId;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Along with setTitle and setSourceLink, this is one of three setters; id, createTime and
     * createId can only be read.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
