/*
 * Generic response that adds one public int, extra, to whatever RspData carries.
 */
package com.soltatra.hurecord.pojo;

import com.soltatra.hurecord.data.RspData;

public class NewsRspData<T> extends RspData<T> {
    public int extra;
}
