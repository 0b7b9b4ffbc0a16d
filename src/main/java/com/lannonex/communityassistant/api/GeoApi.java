/*
 * Retrofit declaration of reverse geocoding: a GET that sends the coordinate string and a key as
 * query parameters, with the JSON reply parsed into a GeoResponseWrapper carrying a GeoCoder.
 */
package com.lannonex.communityassistant.api;

import com.lannonex.communityassistant.data.model.geo.GeoCoder;
import com.lannonex.communityassistant.data.model.geo.GeoResponseWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeoApi {

    /**
     * 逆地址解析
     * @param location "纬度,经度"
     */
    @GET("ws/geocoder/v1/")
    Call<GeoResponseWrapper<GeoCoder>> geoCoder(@Query("location") String location, @Query("key") String key);
}
