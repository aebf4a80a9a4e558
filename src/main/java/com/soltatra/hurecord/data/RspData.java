/*
 * Reply envelope: code picks the observer's branch, data carries the payload, and message is the
 * text shown in toasts.
 */
package com.soltatra.hurecord.data;

public class RspData<T> {
    public int code;
    public T data;
    public String message;
}
