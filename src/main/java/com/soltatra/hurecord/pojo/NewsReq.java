/*
 * Request object carrying a single public page number.
 */
package com.soltatra.hurecord.pojo;

public class NewsReq {
    public int page;

    public NewsReq(int page) {
        this.page = page;
    }
}
