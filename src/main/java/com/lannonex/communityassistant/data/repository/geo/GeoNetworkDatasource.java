/*
 * Builds one Retrofit client against the configured geo base URL and sends reverse-geocoding
 * requests through it. Gson uses lower-case-with-underscores naming, so camelCase model fields map
 * to snake_case JSON keys.
 */
package com.lannonex.communityassistant.data.repository.geo;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.api.GeoApi;
import com.lannonex.communityassistant.data.model.geo.GeoCoder;
import com.lannonex.communityassistant.data.model.geo.GeoResponseWrapper;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GeoNetworkDatasource {

    Retrofit retrofitInstance;
    GeoApi geoApi;

    public GeoNetworkDatasource() {
        retrofitInstance = new Retrofit.Builder()
                .baseUrl(BuildConfig.GEO_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .build();
        geoApi = retrofitInstance.create(GeoApi.class);
    }

    // 逆地址解析
    public void geoCoder(double longitude, double latitude, Callback<GeoResponseWrapper<GeoCoder>> callback) {
        // Coordinates go out latitude first: longitude 116.4 and latitude 39.9 become
        // "39.9,116.4". enqueue runs the call asynchronously and reports success or failure to
        // callback.
        geoApi.geoCoder(latitude + "," + longitude, "YOUR_MAP_API_KEY").enqueue(callback);
    }
}
