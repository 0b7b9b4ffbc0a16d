/*
 * Generic envelope of backend replies. Only the data payload is mapped, and code and msg are
 * dropped.
 */
package com.lannonex.communityassistant.data.model.request;

/**
 * 后端接口的通用返回格式：{"code":200,"msg":"...","data":{...}}
 */
public class ResponseWrapper<T> {
    private T data;

    public T getData() {
        return data;
    }
}
