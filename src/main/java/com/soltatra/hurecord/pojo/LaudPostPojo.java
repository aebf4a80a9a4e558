/*
 * Holds a like or unlike result; Gson maps the JSON key "result" onto postId.
 */
package com.soltatra.hurecord.pojo;

import com.google.gson.annotations.SerializedName;

public class LaudPostPojo {
    @SerializedName("result")
    private long postId;
    private String type;//CANCEL则取消点赞，"result"代表postId

    public long getPostId() {
        return postId;
    }

    public boolean isLaudCancel(){
        // The match ignores case, so "cancel" also counts; type must be non-null here.
        return type.equalsIgnoreCase("CANCEL");
    }
}
