/*
 * Declares the Retrofit GET endpoint that returns the latest released version wrapped in
 * ResponseWrapper.
 */
package com.lannonex.communityassistant.update;

import com.lannonex.communityassistant.data.model.request.ResponseWrapper;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AppUpdateApi {

    @GET("platform/sqfw/versionupdate/queryVivoLatestVersion")
    Call<ResponseWrapper<AppUpdateResponse>> getServerVersion();
}
