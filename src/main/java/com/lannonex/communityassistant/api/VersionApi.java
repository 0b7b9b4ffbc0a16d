/*
 * Retrofit calls for checking the latest published version and for fetching an update package from
 * a full URL.
 */
package com.lannonex.communityassistant.api;

import com.lannonex.communityassistant.data.model.request.ResponseWrapper;
import com.lannonex.communityassistant.data.model.version.VersionInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface VersionApi {

    /**
     * @param type "app" 或 "h5"
     */
    @GET("platform/sqfw/versionupdate/queryLatestVersion")
    Call<ResponseWrapper<VersionInfo>> getServerVersion(@Query("type") String type);

    @Streaming
    @GET
    Call<ResponseBody> downloadUpdate(@Url String url);
}
