package com.soltatra.hurecord.update;

public class UpdateResult{
    public int type;//2 有强制更新,must install
    public String sourceUrl;//real update url
    public String version;
    public String note;
}
