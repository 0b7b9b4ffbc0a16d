/*
 * Hosts the app's single web-view fragment and connects it to a local web server, one-click login,
 * push registration, and app and resource update checks. onCreate registers LiveData observers
 * that turn view-model results into update, download-progress and reload dialogs. It then either
 * shows a first-run agreement prompt or starts push setup and update checks straight away. onStart
 * creates the fragment on its first call and attaches the server and login wrapper to it; intents
 * that arrive earlier are parked in intentCached and replayed there. The fragment calls back
 * through ActivityCallbacks for versions, login, badges and the push token.
 */
package com.lannonex.communityassistant.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.data.model.version.VersionCode;
import com.lannonex.communityassistant.data.model.version.VersionUpdate;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;
import com.lannonex.communityassistant.databinding.ActivityMainBinding;
import com.lannonex.communityassistant.oneclicklogin.OneClickLoginWrapper;
import com.lannonex.communityassistant.push.PushBroadcastReceiver;
import com.lannonex.communityassistant.push.PushHelper;
import com.lannonex.communityassistant.ui.general.UserAgreementDialog;
import com.lannonex.communityassistant.ui.main.viewmodel.MainViewModel;
import com.lannonex.communityassistant.ui.webview.WebViewFragment;
import com.lannonex.communityassistant.update.AppUpdateHelper;
import com.lannonex.communityassistant.util.flavor.FlavorUtils;
import com.lannonex.communityassistant.widget.ShortcutsWidget;

import java.io.File;

import org.nanohttpd.webserver.SimpleWebServer;

public class MainActivity extends AppCompatActivity implements WebViewFragment.ActivityCallbacks {

    /**
     * Time of the last back press that only showed the exit toast. A second press within 2000 ms
     * of it finishes the activity.
     */
    private long exitTime;

    private OneClickLoginWrapper oneClickLoginWrapper;
    private MainViewModel viewModel;
    private ActivityMainBinding viewBinding;
    /**
     * Created in loadContent together with the fragment and stopped in onDestroy; it stays null
     * until then.
     */
    SimpleWebServer webServerInstance = null;
    /**
     * Non-null exactly while the download progress dialog is showing, so show and hide never stack
     * a second dialog.
     */
    private Dialog downloadProgressDialog = null;

    private PushBroadcastReceiver pushBroadcastReceiver;
    /**
     * Latest token reported by the push receiver. It stays null on devices that skip push setup,
     * and getPushToken returns it as is.
     */
    private String pushToken;
    private ActivityResultLauncher<String[]> activityResultLauncherNotification;

    private PushHelper pushHelper = null;
    /**
     * Each is non-null only while its dialog is shown, which lets the observers ignore repeated
     * emissions. Their dismiss listeners clear them.
     */
    private AlertDialog dialogAppUpdate, dialogH5Update;
    /**
     * Created only on the push path in channelInit. Otherwise it stays null and update checks go
     * through the view model instead.
     */
    private AppUpdateHelper appUpdateHelper = null;
    private WebViewFragment webViewFragment = null;
    /**
     * An intent that arrived before the fragment existed. loadContent hands it over once and
     * clears it, and only the latest such intent is kept.
     */
    private Intent intentCached = null;
    /**
     * Non-null while the first-run agreement prompt is open, and cleared by either of its buttons
     * or by onDestroy.
     */
    AlertDialog userAgreementUpdatedDialog;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        // The result is ignored; the request is made only so that the app may post notifications.
        activityResultLauncherNotification = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {

        });

        oneClickLoginWrapper = new OneClickLoginWrapper(this);

        viewModel.getVersionUpdateAppMutableLiveData().observe(this, new Observer<VersionUpdate>() {
            @Override
            public void onChanged(VersionUpdate versionUpdate) {
                // Skips when an update dialog is already showing, so a second emission cannot
                // stack another dialog.
                if (versionUpdate == null || dialogAppUpdate != null) {
                    return;
                }

                //Clean update cache
                File[] files = new File(getCacheDir().getAbsolutePath() + "/update/").listFiles();
                // listFiles returns null when the update folder does not exist yet, for example
                // before the first download.
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }

                long now = System.currentTimeMillis();
                long lastCheckDate = VersionRepository.getInstance().getVersionCheckDate();
                // 12 × 60 × 60 × 1000 = 43,200,000 ms. The check date is refreshed only by the
                // cancel button below, so an optional update is offered again no sooner than 12
                // hours after the user last declined it.
                long twelveHours = 12 * 60 * 60 * 1000;
                // 非强制更新时，距上次检查不足12小时则不提示
                if (!versionUpdate.isForceUpdate() && now - lastCheckDate < twelveHours) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("检测到新版本")
                        .setMessage("版本：" + versionUpdate.getVersionCode() + "\n" + versionUpdate.getReleaseNote())
                        .setOnDismissListener(dialog -> MainActivity.this.dialogAppUpdate = null)
                        .setPositiveButton("更新", (dialog, which) -> {
                            // The progress dialog is shown first so that findViewById has a dialog
                            // to search. The download target is <cache>/update/<versionCode>.apk,
                            // the same folder that is emptied above.
                            showUpdateProgressDialog();
                            ProgressBar progressBar = downloadProgressDialog.findViewById(R.id.updateProgress);
                            progressBar.setProgress(0);
                            viewModel.downloadUpdate(versionUpdate.getDownloadUrl(), MainActivity.this.getCacheDir().getAbsolutePath() + "/update/" + versionUpdate.getVersionCode() + ".apk");
                        });
                // Forced updates get no cancel button and cannot be cancelled, so the dialog can
                // only be closed by choosing update.
                if (!versionUpdate.isForceUpdate()) {
                    builder.setNegativeButton("取消", (dialog, which) -> VersionRepository.getInstance().updateVersionCheckDate());
                }
                dialogAppUpdate = builder.create();
                dialogAppUpdate.setCancelable(false);
                dialogAppUpdate.show();
            }
        });

        // States are tested in order. Null ends the download silently, and an error ends it with a
        // toast. A save path means the file is finished and launches the installer. Anything else
        // is a progress value shown in the progress dialog, which is created if needed.
        viewModel.getVersionDownloadProgressMutableLiveData().observe(this, progress -> {
            if (progress == null) {
                hideUpdateProgressDialog();
            } else if (progress.getError() != null) {
                hideUpdateProgressDialog();
                Toast.makeText(this, "下载失败", Toast.LENGTH_LONG).show();
            } else if (progress.getSavePath() != null) {
                hideUpdateProgressDialog();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The installer runs in a new task, and the read grant lets it open the
                // FileProvider content URI that points into this app's cache.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile(this, BuildConfig.FILEPROVIDER, new File(progress.getSavePath()));
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

                startActivity(intent);
            } else {
                showUpdateProgressDialog();
                ProgressBar progressBar = downloadProgressDialog.findViewById(R.id.updateProgress);
                progressBar.setProgress(progress.getProgress());
            }
        });

        // Choosing update here only reloads the web view, and it does nothing if the fragment does
        // not exist yet.
        viewModel.getVersionUpdateH5MutableLiveData().observe(this, res -> {
            if (res == null || dialogH5Update != null) {
                return;
            }

            dialogH5Update = new AlertDialog.Builder(this)
                    .setTitle("资源已更新")
                    .setMessage("版本：" + res.getVersionCode() + "\n" + res.getReleaseNote())
                    .setOnDismissListener(dialog -> dialogH5Update = null)
                    .setPositiveButton("更新", (dialog, which) -> {
                        if (webViewFragment != null) {
                            webViewFragment.reloadWebView();
                        }
                    }).create();

            dialogH5Update.setCancelable(false);
            dialogH5Update.show();
        });

        // webview
        handleIntent(getIntent());

        //Update widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // Refreshes every placed ShortcutsWidget; with none placed the array is empty and the loop
        // does nothing.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ShortcutsWidget.class));
        for (int id : ids) {
            ShortcutsWidget.updateAppWidget(getApplicationContext(), appWidgetManager, id);
        }

        // A null stored version means the user has never agreed. This holds back the notification
        // permission request, push setup and update checks until the prompt below is accepted.
        VersionCode agreedVersion = VersionRepository.getInstance().getLastAgreedUserAgreementVersion();

        // 协议弹窗（阅读并同意后才能使用app）
        if (agreedVersion == null && userAgreementUpdatedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View content = inflater.inflate(R.layout.dialog_view_user_agreement_updated, null);
            TextView textTips = content.findViewById(R.id.textUserAgreementUpdatedTips);
            Button btnPolicy = content.findViewById(R.id.btnUserAgreementUpdatedPolity);
            textTips.setText(getString(R.string.user_agreement_updated_dialog_content_first_time));
            btnPolicy.setOnClickListener(v -> {
                // The policy page opens in its own dialog over the prompt, with no callback, and
                // the prompt stays open beneath it.
                final UserAgreementDialog dialog = new UserAgreementDialog(this, "隐私政策", "https://portal.example/policy", null);
                dialog.show();
            });

            builder.setView(content)
                    .setTitle("欢迎使用" + getString(R.string.app_name))
                    .setPositiveButton("我已阅读并同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Agreeing records the fixed version 1.0.0 and only then runs the
                            // permission request and channel setup that the else branch runs at
                            // once.
                            VersionRepository.getInstance().setLastAgreedUserAgreementVersion(new VersionCode("1.0.0"));
                            MainActivity.this.checkNotificationPermission();
                            MainActivity.this.channelInit();
                            userAgreementUpdatedDialog = null;
                        }
                    })
                    .setNeutralButton("拒绝并退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing finishes the activity with RESULT_OK, the same result that
                            // the double-back exit sets.
                            MainActivity.this.setResult(Activity.RESULT_OK);
                            MainActivity.this.finish();
                            userAgreementUpdatedDialog = null;
                        }
                    });

            userAgreementUpdatedDialog = builder.create();
            userAgreementUpdatedDialog.setCancelable(false);
            userAgreementUpdatedDialog.show();
        } else {
            checkNotificationPermission();
            channelInit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routed like the launch intent: straight to the fragment if it exists, otherwise cached
        // for loadContent.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start. The first call builds the fragment and server; later calls only ask
        // the fragment to check for a resource update.
        loadContent();

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();

            // The callback is kept in a field so that onStop can unregister it. Each start
            // registers a fresh one to match the unregister in each stop.
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback = new ConnectivityManager.NetworkCallback() {
                //网络即将断开时提示用户
                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    Toast.makeText(MainActivity.this, "当前网络可能较慢", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (appUpdateHelper != null) {
            // appUpdateHelper is null until channelInit has taken the push path, so other devices
            // skip this repeat check when the app returns to the foreground.
            appUpdateHelper.checkUpdate(this);
        }
    }

    @Override
    protected void onStop() {
        // onStart registers the callback again
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 清理UI资源
        if (userAgreementUpdatedDialog != null) {
            userAgreementUpdatedDialog.dismiss();
            userAgreementUpdatedDialog = null;
        }

        // 清理推送广播接收器
        if (pushBroadcastReceiver != null) {
            // The callback is detached and the receiver unregistered. The receiver exists only
            // when channelInit took the push path.
            pushBroadcastReceiver.setCallback(null);
            unregisterReceiver(pushBroadcastReceiver);
            pushBroadcastReceiver = null;
        }

        // 清理web Server
        if (webServerInstance != null) {
            // The server holds the fragment as its callback; that link is cleared before the
            // server started in loadContent is stopped.
            webServerInstance.SetCallback(null);
            webServerInstance.stop();
            webServerInstance = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        long exit = System.currentTimeMillis();
        // A second press within 2000 ms exits. Otherwise the fragment gets the press first. Only
        // when it reports that it did not handle the press is the toast shown and exitTime set, so
        // a handled press does not arm the exit.
        if (exit - exitTime < 2000) {
            this.setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (webViewFragment != null) {
                webViewFragment.handleBackButtonPress(isHandle -> {
                    if (!isHandle) {
                        Toast.makeText(getApplicationContext(), "再次返回退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "再次返回退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }
        }
    }

    private void channelInit() {
        // Devices that pass this check get push, a badge reset to 0, a receiver for token changes
        // and AppUpdateHelper checks. All others fall back to the view-model version check.
        if (FlavorUtils.IsMatchFlavor(Build.MANUFACTURER, Build.BRAND)) {
            pushHelper = new PushHelper();
            pushHelper.init(this);
            pushHelper.changeLauncherBadge(this, 0);

            pushBroadcastReceiver = new PushBroadcastReceiver();
            pushBroadcastReceiver.setCallback(new PushBroadcastReceiver.PushBroadcastReceiverCallback() {
                @Override
                public void onPushTokenChanged(String token) {
                    pushToken = token;
                }
            });

            IntentFilter filter = new IntentFilter();
            filter.addAction(PushHelper.ACTION_PUSH_TOKEN_CHANGED);

            // This registration is undone in onDestroy, which also clears the receiver's callback.
            registerReceiver(pushBroadcastReceiver, filter);

            appUpdateHelper = new AppUpdateHelper();
            appUpdateHelper.init(this);

            appUpdateHelper.checkUpdate(this);
        } else {
            checkAppUpdate();
        }
    }

    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activityResultLauncherNotification.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
        }
    }

    private void loadContent() {

        // Done before the early return so that later starts still trigger a resource check. On the
        // very first call the fragment is null and nothing is checked.
        if (this.webViewFragment != null) {
            this.webViewFragment.checkH5Update();
        }

        if (this.webViewFragment != null) {
            return;
        }

        this.webViewFragment = WebViewFragment.newInstance();
        this.webViewFragment.setActivityCallbacks(this);

        // 启动本地web服务，根目录为外部存储，只允许前端页面跨域读取
        this.webServerInstance = SimpleWebServer.main(new String[]{"--host", "127.0.0.1", "--port", "9090", "--dir", Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "--cors=" + BuildConfig.FRONT_END_URL});
        // The server is created only here, once per activity, and reports to the fragment. The
        // login wrapper below also uses the fragment as its callback target.
        this.webServerInstance.SetCallback(this.webViewFragment);

        oneClickLoginWrapper.setCallbacks(this.webViewFragment);
        oneClickLoginWrapper.init();

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.fragment_container, this.webViewFragment, null)
                .commit();

        // The fragment field is set before this point, so later handleIntent calls go straight to
        // it and only the intent cached earlier is replayed here.
        if (this.intentCached != null) {
            webViewFragment.handleIntent(this.intentCached);
            this.intentCached = null;
        }
    }

    private void handleIntent(Intent intent) {
        if (this.webViewFragment != null) {
            this.webViewFragment.handleIntent(intent);
        } else {
            this.intentCached = intent;
        }
    }

    private void showUpdateProgressDialog() {
        // The dialog is created and shown only when none is showing, so repeated progress updates
        // reuse one dialog. Showing it inflates the layout, which is why callers look up
        // updateProgress afterwards.
        if (downloadProgressDialog == null) {
            downloadProgressDialog = new AlertDialog.Builder(this)
                    .setTitle("正在下载更新，请稍候")
                    .setView(R.layout.alert_view_update_progress)
                    .create();
            downloadProgressDialog.setCancelable(false);
            downloadProgressDialog.show();
        }
    }

    private void hideUpdateProgressDialog() {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }
    }

    private void checkAppUpdate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Sends the installed versionName to the view model, whose result arrives through the
            // app-update observer in onCreate. A lookup failure is only logged.
            viewModel.checkAppVersion(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void h5VersionChanged(String version) {
        // The fragment reports its resource version here, and the result reaches the
        // resource-update observer registered in onCreate.
        viewModel.checkH5Version(version);
    }

    @Override
    public void openOneClickLogin() {
        oneClickLoginWrapper.open();
    }

    @Override
    public void closeOneClickLogin() {
        oneClickLoginWrapper.close();
    }

    @Override
    public void updateLauncherBadge(int count) {
        // Badge changes are dropped on devices without push setup, where pushHelper stays null.
        if (this.pushHelper != null) {
            this.pushHelper.changeLauncherBadge(MainActivity.this, count);
        }

    }

    @Override
    public String getPushToken() {
        // Null until the push receiver reports a token, and always null on devices without push
        // setup.
        return pushToken;
    }
}
