/*
 * Sends version requests to the server through a Retrofit client built on the configured base URL
 * with Gson conversion. Every method creates a fresh call and enqueues it, so results arrive
 * asynchronously through the caller's callback rather than as return values.
 */
package com.lannonex.communityassistant.data.repository.version;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.api.VersionApi;
import com.lannonex.communityassistant.data.model.request.ResponseWrapper;
import com.lannonex.communityassistant.data.model.version.VersionInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VersionNetworkDatasource {
    VersionApi versionApi;
    Retrofit retrofitInstance;

    public VersionNetworkDatasource() {
        // 创建并配置Retrofit对象
        retrofitInstance = new Retrofit.Builder()
                .baseUrl(BuildConfig.REQUEST_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        versionApi = retrofitInstance.create(VersionApi.class);
    }

    public void getAppVersion(Callback<ResponseWrapper<VersionInfo>> callback) {
        // The type string "app" here and "h5" below pick which version the same endpoint reports.
        Call<ResponseWrapper<VersionInfo>> call = versionApi.getServerVersion("app");
        call.enqueue(callback);
    }

    public void getH5Version(Callback<ResponseWrapper<VersionInfo>> callback) {
        Call<ResponseWrapper<VersionInfo>> call = versionApi.getServerVersion("h5");
        call.enqueue(callback);
    }

    public void downloadUpdate(String fileUrl, Callback<ResponseBody> callback) {
        // Yields the raw ResponseBody without Gson conversion, leaving the caller to read the file
        // bytes.
        Call<ResponseBody> call = versionApi.downloadUpdate(fileUrl);
        call.enqueue(callback);
    }
}
