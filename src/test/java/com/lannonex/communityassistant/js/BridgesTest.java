package com.lannonex.communityassistant.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.data.model.version.VersionCode;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;
import com.lannonex.communityassistant.ui.main.MainActivity;
import com.lannonex.communityassistant.ui.webview.WebViewFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private WebView webView;
    private BaseWrapper base;

    @Before
    public void start() {
        // FileProvider keeps the cache dir of the first test's app
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        VersionRepository.getInstance().setLastAgreedAgreedUserAgreementVersion(new VersionCode("1.0.0"));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        webView = controller.get().findViewById(R.id.webView);
        base = (BaseWrapper) shadowOf(webView).getJavascriptInterface("Base");
    }

    // The page's call on a bridge thread of its own
    private <T> FutureTask<T> start(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean());
    }

    private <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = start(call);
        idleUntil(task::isDone);
        return task.get();
    }

    private ShadowActivity.PermissionsRequest requestFor(String permission) throws InterruptedException {
        ShadowActivity activity = shadowOf(controller.get());
        idleUntil(() -> activity.getLastRequestedPermission() != null
                && activity.getLastRequestedPermission().requestedPermissions[0].equals(permission));
        return activity.getLastRequestedPermission();
    }

    // Finishes a page load and returns the scripts it evaluated
    private List<String> pageFinished() {
        List<String> scripts = new ArrayList<>();
        WebView view = new WebView(controller.get()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        shadowOf(webView).getWebViewClient().onPageFinished(view, BuildConfig.FRONT_END_URL);
        return scripts;
    }

    @Test
    public void getLocationGivesGcj02OrEmptyOnTimeout() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FutureTask<String> task = start(base::getLocation);
        idleUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.404);
        location.setLatitude(39.915);
        shadowOf(locationManager).simulateLocation(location);
        idleUntil(task::isDone);
        JSONObject result = new JSONObject(task.get()).getJSONObject("result");
        assertEquals(116.410244, result.getDouble("longitude"), 1e-5);
        assertEquals(39.916404, result.getDouble("latitude"), 1e-5);

        // No fix: the timeout answers
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        task = start(base::getLocation);
        idleUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        idleUntil(task::isDone);
        assertEquals("{}", task.get());
    }

    @Test
    public void getLocationRefusedGivesEmpty() throws Exception {
        FutureTask<String> task = start(base::getLocation);
        ShadowActivity.PermissionsRequest request = requestFor(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("需要您授予权限用于：发送当前位置", ShadowToast.getTextOfLatestToast());
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idleUntil(task::isDone);
        assertEquals("{}", task.get());
    }

    @Test
    public void intentNotificationTapReachesPage() throws Exception {
        call(() -> {
            base.showIntentNotify("新工单", "请处理", "order", "42");
            return null;
        });
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // singleTask: the running MainActivity gets the tap in onNewIntent
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        controller.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageFinished().contains("getApp().onHostIntent(\"order\",\"42\")"));
    }

    @Test
    public void shareFileDownloadsAndSharesOrToastsFailure() throws Exception {
        File pdf = File.createTempFile("update", ".pdf");
        byte[] bytes = "%PDF-1.4 report".getBytes();
        Files.write(pdf.toPath(), bytes);
        BackendServer backend = BackendServer.start(URI.create(BuildConfig.REQUEST_BASE_URL).getPort(), null, null, null, pdf, null, false);
        try {
            call(() -> {
                base.shareFile(BuildConfig.REQUEST_BASE_URL + "download/" + pdf.getName(), "report.pdf");
                return null;
            });
            call(() -> {
                base.shareFile(BuildConfig.REQUEST_BASE_URL + "download/missing.pdf", null);
                return null;
            });
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        } finally {
            backend.stop();
        }
        assertArrayEquals(bytes, Files.readAllBytes(new File(app.getCacheDir(), "report.pdf").toPath()));
        // One chooser: the failed share started none
        List<Intent> choosers = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                choosers.add(started);
            }
        }
        assertEquals(1, choosers.size());
        Intent chooser = choosers.get(0);
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lannonex.communityassistant.fileprovider/cache/report.pdf", uri.toString());
    }

    @Test
    public void saveUserTokenStoredAndWrittenOnPageFinish() throws Exception {
        call(() -> {
            base.saveUserToken("tok-1");
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString(WebViewFragment.UserTokenSharedPreference, null));
        assertTrue(pageFinished().contains("window.localStorage.setItem('wk-user-token', 'tok-1');"));
    }

    @Test
    public void recordingStartPauseResumeStopDelete() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioWrapper audio = (AudioWrapper) shadowOf(webView).getJavascriptInterface("HostAudio");
        assertTrue(call(audio::startRecording));
        assertTrue(call(audio::isRecording));
        assertTrue(call(audio::pauseRecording));
        assertTrue(call(audio::resumeRecording));
        String path = call(audio::stopRecording);
        assertFalse(call(audio::isRecording));
        assertEquals(new File(app.getCacheDir(), "audio"), new File(path).getParentFile());

        // Robolectric's MediaRecorder writes no file
        Files.write(new File(path).toPath(), new byte[]{1});
        File outside = new File(app.getCacheDir(), "keep.m4a");
        Files.write(outside.toPath(), new byte[]{1});
        assertFalse(call(() -> audio.deleteTmpFile(outside.getPath())));
        assertTrue(call(() -> audio.deleteTmpFile(path)));
        assertFalse(new File(path).exists());
    }

    @Test
    public void startRecordingCancelledRequestIsRefused() throws Exception {
        AudioWrapper audio = (AudioWrapper) shadowOf(webView).getJavascriptInterface("HostAudio");
        FutureTask<Boolean> task = start(audio::startRecording);
        ShadowActivity.PermissionsRequest request = requestFor(Manifest.permission.RECORD_AUDIO);
        controller.get().onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        idleUntil(task::isDone);
        assertFalse(task.get());
    }
}
