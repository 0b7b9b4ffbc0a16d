/*
 * Envelope of the map service reply. Only the result payload is mapped, and status and message are
 * not kept.
 */
package com.lannonex.communityassistant.data.model.geo;

/**
 * 地图接口的返回格式：{"status":0,"message":"query ok","result":{...}}
 */
public class GeoResponseWrapper<T> {
    private T result;

    public T getResult() {
        return result;
    }
}
