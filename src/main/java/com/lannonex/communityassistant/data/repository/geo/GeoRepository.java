/*
 * Single shared entry point that forwards reverse-geocoding requests to a network datasource.
 */
package com.lannonex.communityassistant.data.repository.geo;

import com.lannonex.communityassistant.data.model.geo.GeoCoder;
import com.lannonex.communityassistant.data.model.geo.GeoResponseWrapper;

import retrofit2.Callback;

public class GeoRepository {
    private static volatile GeoRepository instance;
    GeoNetworkDatasource networkDatasource;

    /**
     * Creates the shared instance with a new network datasource on the first call and returns that
     * same instance afterwards.
     */
    public static GeoRepository getInstance() {
        if (instance == null) {
            instance = new GeoRepository(new GeoNetworkDatasource());
        }
        return instance;
    }

    /**
     * Public, so a caller can wrap any datasource in an instance separate from the shared one.
     */
    public GeoRepository(GeoNetworkDatasource networkDatasource) {
        this.networkDatasource = networkDatasource;
    }

    // 逆地址解析
    public void geoCoder(double longitude, double latitude, Callback<GeoResponseWrapper<GeoCoder>> callback) {
        networkDatasource.geoCoder(longitude, latitude, callback);
    }

}
