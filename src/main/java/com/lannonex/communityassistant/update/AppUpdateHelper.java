/*
 * Checks the server for a newer app version and, if there is one, shows a dialog whose button
 * opens the app-store page for this package. init builds the Retrofit client and must run before
 * checkUpdate, because appUpdateApi is null until then. checkUpdate enqueues the request and
 * compares version names through VersionCode. It calls showUpdateDialog only when the installed
 * version is lower.
 */
package com.lannonex.communityassistant.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.data.model.request.ResponseWrapper;
import com.lannonex.communityassistant.data.model.version.VersionCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppUpdateHelper implements IAppUpdateHelper {

    /**
     * The update request uses the app's base request URL from the build configuration.
     */
    private static final String UPDATE_SERVER_URL = BuildConfig.REQUEST_BASE_URL;

    AppUpdateApi appUpdateApi;
    Retrofit retrofitInstance;

    @Override
    public void init(Context context) {
        retrofitInstance = new Retrofit.Builder()
                .baseUrl(UPDATE_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        appUpdateApi = retrofitInstance.create(AppUpdateApi.class);
    }

    @Override
    public void checkUpdate(Context context) {
        appUpdateApi.getServerVersion().enqueue(new Callback<ResponseWrapper<AppUpdateResponse>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AppUpdateResponse>> call, Response<ResponseWrapper<AppUpdateResponse>> response) {
                if (response.body() != null && response.body().getData() != null) {
                    AppUpdateResponse data = response.body().getData();
                    String localVersion;
                    try {
                        // versionName is read from the package manager. If that lookup throws,
                        // 1.0.0 is assumed so the comparison can still run.
                        localVersion = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        localVersion = "1.0.0";
                    }

                    VersionCode serverVersionCode = new VersionCode(data.getVersionName());
                    VersionCode localVersionCode = new VersionCode(localVersion);

                    // 比服务器端的的版本低，否则什么都不干
                    if (localVersionCode.compareTo(serverVersionCode) < 0) {
                        showUpdateDialog(context, localVersionCode.toString(), serverVersionCode.toString());
                    }

                }
            }

            // Network failures are ignored: no dialog is shown and nothing is retried.
            @Override
            public void onFailure(Call<ResponseWrapper<AppUpdateResponse>> call, Throwable t) {

            }
        });
    }

    /**
     * The dialog has only a positive button and cancelable is off, so back presses and outside
     * taps do not close it. context must be able to host a dialog window, such as an Activity.
     */
    private void showUpdateDialog(Context context, String currVersion, String serverVersion) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("检测到新版本")
                .setMessage("当前版本：" + currVersion
                        + "\n"
                        + "新版本：" + serverVersion
                        + "\n"
                        + "请点击更新，前往应用商店进行更新")
                .setPositiveButton("更新", (d, which) -> {
                    jumpToAppStoreDetailUpdate(context);
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void jumpToAppStoreDetailUpdate(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();

        //包名
        intent.setData(Uri.parse("vivomarket://details?id=" + packageName + "&th_name=self_update"));

        //要跳转的应用市场的包名
        intent.setPackage("com.bbk.appstore");
        // NEW_TASK lets startActivity work when context is not an Activity. CLEAR_TOP clears
        // activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
