/*
 * Drives the page-facing bridge objects of a started MainActivity under Robolectric, calling their
 * methods as the page would and checking what reaches Android and what reaches the page. Each test
 * gets a fresh activity in start, along with the WebView and the BaseWrapper taken from that same
 * activity. Some answers depend on a later event, such as a location or a permission reply. Those
 * calls run through begin as a FutureTask while the test thread drives the shadows, and waitUntil
 * polls until the task is done. Short calls go through call. Answers are strings the page reads,
 * and "{}" stands for no answer.
 */
package com.lannonex.communityassistant.js;

import static com.lannonex.communityassistant.MainPage.begin;
import static com.lannonex.communityassistant.MainPage.call;
import static com.lannonex.communityassistant.MainPage.waitUntil;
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
import android.webkit.WebView;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.ui.main.MainActivity;
import com.lannonex.communityassistant.ui.webview.WebViewFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    /**
     * Its shadow holds the granted permissions, posted notifications and started activities that
     * the assertions read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can deliver onNewIntent and permission results to the very activity
     * whose bridges it calls.
     */
    private ActivityController<MainActivity> controller;
    private WebView webView;
    /**
     * The tests call the BaseWrapper directly instead of evaluating JavaScript, so each answer
     * comes back as the Java return value.
     */
    private BaseWrapper base;

    @Before
    public void start() {
        controller = MainPage.start(null);
        webView = MainPage.webView(controller.get());
        base = MainPage.base(controller.get());
    }

    /**
     * Polls until the activity has asked for a runtime permission whose first entry is the given
     * one, then returns that request so the test can answer it with its request code. Only entry 0
     * is compared, so a combined request for fine and coarse location matches
     * ACCESS_FINE_LOCATION.
     */
    private ShadowActivity.PermissionsRequest requestFor(String permission) throws InterruptedException {
        ShadowActivity activity = shadowOf(controller.get());
        // The null check has to come first, because the last request stays null until the bridge
        // asks for something.
        waitUntil(() -> activity.getLastRequestedPermission() != null
                && activity.getLastRequestedPermission().requestedPermissions[0].equals(permission));
        return activity.getLastRequestedPermission();
    }

    /**
     * Runs getLocation twice. The first call is answered by a simulated reading, and the second
     * gets no reading, so it ends only through its timeout. Permissions are granted up front, so
     * neither call asks for them.
     */
    @Test
    public void getLocationGivesGcj02OrEmptyOnTimeout() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FutureTask<String> task = begin(base::getLocation);
        // simulateLocation only reaches listeners that are already registered, so the reading is
        // sent only after the bridge has registered on GPS.
        waitUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.404);
        location.setLatitude(39.915);
        shadowOf(locationManager).simulateLocation(location);
        waitUntil(task::isDone);
        // The coordinates sit inside a "result" object, not at the top level of the answer.
        JSONObject result = new JSONObject(task.get()).getJSONObject("result");
        // The answer is not the raw reading. Longitude 116.404 comes back as about 116.410244 and
        // latitude 39.915 as about 39.916404, a shift of roughly +0.0062 and +0.0014, checked to
        // within 1e-5.
        assertEquals(116.410244, result.getDouble("longitude"), 1e-5);
        assertEquals(39.916404, result.getDouble("latitude"), 1e-5);

        // No fix: the timeout answers
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // The first call's listener has been removed, which the assertion above checks, so this
        // wait sees the second call's own registration.
        task = begin(base::getLocation);
        waitUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Advancing the main looper by 15 seconds lets the bridge's timeout run without any real
        // waiting. The call then ends with the empty object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(task::isDone);
        assertEquals("{}", task.get());
    }

    /**
     * No permission is granted here. getLocation asks for it, shows a toast saying why, and
     * answers "{}" once both location permissions come back denied.
     */
    @Test
    public void getLocationRefusedGivesEmpty() throws Exception {
        FutureTask<String> task = begin(base::getLocation);
        ShadowActivity.PermissionsRequest request = requestFor(Manifest.permission.ACCESS_FINE_LOCATION);
        // The explanatory toast is already showing by the time the request is made, before any
        // answer.
        assertEquals("需要您授予权限用于：发送当前位置", ShadowToast.getTextOfLatestToast());
        // The reply carries one result per requested permission, so the two DENIED entries line up
        // with fine and coarse location.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitUntil(task::isDone);
        assertEquals("{}", task.get());
    }

    /**
     * A notification built by showIntentNotify carries its type and id back to the page. Sending
     * its content intent starts MainActivity, and the running activity turns the extras into a
     * getApp().onHostIntent call.
     */
    @Test
    public void intentNotificationTapReachesPage() throws Exception {
        call(() -> {
            base.showIntentNotify("新工单", "请处理", "order", "42");
            return null;
        });
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Under Robolectric, sending the PendingIntent records the started activity on the
        // application shadow, where the next line picks it up.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // singleTask: the running MainActivity gets the tap in onNewIntent
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent hands the tap to the existing activity, as singleTask implies. The idle lets
        // the resulting work run before finishLoading collects the scripts run on the page.
        controller.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainPage.finishLoading(controller.get()).contains("getApp().onHostIntent(\"order\",\"42\")"));
    }

    /**
     * A local BackendServer, on the port of the request base URL, serves a temporary PDF. One
     * share downloads it and succeeds; a second share asks for a missing file and fails.
     */
    @Test
    public void shareFileDownloadsAndSharesOrToastsFailure() throws Exception {
        // createTempFile adds a random part to the name, so the download URL is built from
        // pdf.getName().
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
                // The name is null and the file does not exist on the server; the only visible
                // outcome is the failure toast checked next.
                base.shareFile(BuildConfig.REQUEST_BASE_URL + "download/missing.pdf", null);
                return null;
            });
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally, so the server does not outlive the test when a call or an
            // assertion throws.
            backend.stop();
        }
        // The download is stored in the cache directory under the name given to shareFile, not
        // under the name the server used.
        assertArrayEquals(bytes, Files.readAllBytes(new File(app.getCacheDir(), "report.pdf").toPath()));
        // One chooser: the failed share started none
        List<Intent> choosers = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this loop drains the queue and
        // stops at null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                choosers.add(started);
            }
        }
        assertEquals(1, choosers.size());
        Intent chooser = choosers.get(0);
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent carries the file's
        // content URI in EXTRA_STREAM.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lannonex.communityassistant.fileprovider/cache/report.pdf", uri.toString());
    }

    /**
     * saveUserToken stores the token in the app's own shared preferences. Once the page finishes
     * loading, it is also written into the page's localStorage.
     */
    @Test
    public void saveUserTokenStoredAndWrittenOnPageFinish() throws Exception {
        call(() -> {
            base.saveUserToken("tok-1");
            return null;
        });
        // Runs anything the bridge posted to the main looper before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString(WebViewFragment.UserTokenSharedPreference, null));
        assertTrue(MainPage.finishLoading(controller.get()).contains("window.localStorage.setItem('wk-user-token', 'tok-1');"));
    }

    /**
     * Walks through a full HostAudio recording cycle with the microphone permission already
     * granted. Each step returns the bridge's boolean, or a path from stopRecording.
     */
    @Test
    public void recordingStartPauseResumeStopDelete() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The bridge is looked up by the JavaScript name it is registered under on the WebView.
        AudioWrapper audio = (AudioWrapper) shadowOf(webView).getJavascriptInterface("HostAudio");
        assertTrue(call(audio::startRecording));
        assertTrue(call(audio::isRecording));
        assertTrue(call(audio::pauseRecording));
        assertTrue(call(audio::resumeRecording));
        String path = call(audio::stopRecording);
        assertFalse(call(audio::isRecording));
        // Recordings are placed in an "audio" folder inside the cache directory.
        assertEquals(new File(app.getCacheDir(), "audio"), new File(path).getParentFile());

        // Robolectric's MediaRecorder writes no file
        Files.write(new File(path).toPath(), new byte[]{1});
        // This file sits directly in the cache directory, outside the audio folder. deleteTmpFile
        // must refuse it and leave it in place.
        File outside = new File(app.getCacheDir(), "keep.m4a");
        Files.write(outside.toPath(), new byte[]{1});
        assertFalse(call(() -> audio.deleteTmpFile(outside.getPath())));
        assertTrue(call(() -> audio.deleteTmpFile(path)));
        assertFalse(new File(path).exists());
    }

    /**
     * A permission request dismissed with empty arrays, with neither a grant nor a denial, still
     * counts as refused, so startRecording ends false.
     */
    @Test
    public void startRecordingCancelledRequestIsRefused() throws Exception {
        AudioWrapper audio = (AudioWrapper) shadowOf(webView).getJavascriptInterface("HostAudio");
        FutureTask<Boolean> task = begin(audio::startRecording);
        ShadowActivity.PermissionsRequest request = requestFor(Manifest.permission.RECORD_AUDIO);
        controller.get().onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        waitUntil(task::isDone);
        assertFalse(task.get());
    }
}
