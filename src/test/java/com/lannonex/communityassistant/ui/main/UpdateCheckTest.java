/*
 * Runs MainActivity's update checks for H5 resources, the app and the app store against a
 * BackendServer listening on the port of REQUEST_BASE_URL, which serves the versions each test
 * picks, a 2500-byte APK and a fixed change note. Tests wait for dialogs by title, click their
 * buttons and idle the main looper so the posted work runs. Where no dialog is expected, they
 * first settle the relevant Retrofit client until no HTTP call is running, since checking earlier
 * would pass before any answer arrived. tearDown stops the current backend, and tests that stop it
 * themselves set the field to null.
 */
package com.lannonex.communityassistant.ui.main;

import static com.lannonex.communityassistant.MainPage.await;
import static com.lannonex.communityassistant.MainPage.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stub.BackendServer;

/** Update checks of the web resources, the app and the store, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Current backend, or null once a test has stopped it, so tearDown never stops one twice.
     */
    private BackendServer backend;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // The APK body is 2500 zero bytes, and downloads are compared byte for byte against this
        // file.
        apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[2500]);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    private void backend(String app, String h5, String store, boolean force) throws Exception {
        // The port comes from REQUEST_BASE_URL so the app's requests reach this server, and the
        // fixed note is what every update message ends with.
        backend = BackendServer.start(URI.create(BuildConfig.REQUEST_BASE_URL).getPort(), app, h5, store, apk, "修复问题", force);
    }

    /** The latest dialog shown with this title, showing or not. */
    private static AlertDialog dialog(String title) {
        // Scans every dialog ever shown and keeps the last match, so a title shown twice yields
        // the newest; String.valueOf turns a missing title into "null", which matches no real
        // title.
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    private static AlertDialog awaitDialog(String title) throws InterruptedException {
        // The supplier gives null until a dialog with this title exists and is showing.
        return await(() -> dialog(title) != null && dialog(title).isShowing() ? dialog(title) : null);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs what the button posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNoDialog() {
        // Every dialog ever shown must be closed, so one that opened and closed again still
        // passes.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses, so the field
        // must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits until the Retrofit instance that owner holds has its answers, then runs their callbacks. */
    private static void settle(Object owner) throws Exception {
        // Goes from the held Retrofit to its OkHttpClient and on to the dispatcher; a running
        // count of 0 means no call is in flight.
        Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) field(owner, "retrofitInstance")).callFactory()).dispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settleVersionChecks() throws Exception {
        // The version checks run through the Retrofit instance held by VersionRepository's
        // networkDatasource.
        settle(field(VersionRepository.getInstance(), "networkDatasource"));
    }

    /** The page asks for an update check (bridge Base) and answers with its resource version once loaded. */
    private static WebView checkH5(MainActivity activity, String pageVersion) {
        // Order matters: the bridge asks for a check, the page finish makes the app evaluate
        // onHostGetH5Version, and only then is the page's answer delivered.
        WebView webView = MainPage.webView(activity);
        MainPage.base(activity).checkForUpdate();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BuildConfig.FRONT_END_URL);
        assertEquals("getApp().onHostGetH5Version()", shadowOf(webView).getLastEvaluatedJavascript());
        // evaluateJavascript hands results back as JSON, so a string arrives quoted: v2.0.0
        // becomes "\"v2.0.0\"".
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + pageVersion + "\"");
        return webView;
    }

    @Test
    public void newerH5VersionReloadsPageAndReportsDone() throws Exception {
        // Only the H5 version differs, v2.0.1 on the backend against v2.0.0 reported by the page.
        backend(null, "v2.0.1", null, false);
        WebView webView = checkH5(MainPage.start(null).get(), "v2.0.0");

        AlertDialog dialog = awaitDialog("资源已更新");
        // The message is "版本：", the version, a newline and the backend's note.
        assertEquals("版本：v2.0.1\n修复问题", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Agreeing clears the history and loads FRONT_END_URL again.
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertEquals(BuildConfig.FRONT_END_URL, shadowOf(webView).getLastLoadedUrl());

        // Finishing that reload is what brings up the done dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BuildConfig.FRONT_END_URL);
        assertTrue(awaitDialog("资源更新完成").isShowing());
    }

    @Test
    public void newerAppVersionIsDownloadedAndHandedToInstaller() throws Exception {
        backend("1.57.0", null, null, false);
        MainActivity activity = MainPage.start(null).get();

        AlertDialog dialog = awaitDialog("检测到新版本");
        assertEquals("版本：1.57.0\n修复问题", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        Intent install = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as cache/update/<version>.apk and handed over as a content URI from the
        // app's file provider, not as a file path.
        assertEquals("content://com.lannonex.communityassistant.fileprovider/cache/update/1.57.0.apk", install.getData().toString());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(activity.getCacheDir(), "update/1.57.0.apk").toPath()));
        // The progress dialog must be closed once the installer is started.
        assertFalse(dialog("正在下载更新，请稍候").isShowing());
    }

    @Test
    public void downloadWithoutLengthIsHandedToInstallerToo() throws Exception {
        backend("1.57.0", null, null, false);
        // The backend now sends the body without a length, so the download must still copy all
        // 2500 bytes.
        backend.chunked = true;
        MainActivity activity = MainPage.start(null).get();
        click(awaitDialog("检测到新版本"), AlertDialog.BUTTON_POSITIVE);

        Intent install = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(activity.getCacheDir(), "update/1.57.0.apk").toPath()));
    }

    @Test
    public void preReleaseComparesByItsNumbersAndSortsBelowTheRelease() throws Exception {
        // 1.56.1 is installed
        backend("1.56.1-beta.1", null, null, false);
        // 1.56.1-beta.1 has the same numbers as the installed 1.56.1 but as a pre-release sorts
        // below it, so nothing is offered.
        MainPage.start(null);
        settleVersionChecks();
        assertNoDialog();

        backend.stop();
        // 1.57.0-beta.1 has higher numbers, so it is offered even though it is a pre-release.
        backend("1.57.0-beta.1", null, null, false);
        MainPage.start(null);
        assertEquals("版本：1.57.0-beta.1\n修复问题", shadowOf(awaitDialog("检测到新版本")).getMessage().toString());
    }

    @Test
    public void failedDownloadClosesProgressAndSaysSo() throws Exception {
        // the backend gone, then a server that answers 404
        for (boolean answers : new boolean[]{false, true}) {
            backend("1.57.0", null, null, false);
            MainPage.start(null);
            AlertDialog dialog = awaitDialog("检测到新版本");
            // The backend is stopped only after the offer is showing, so the check succeeds and
            // only the download fails.
            backend.stop();
            backend = null;
            // In the second round a server on the same port answers every path with 404 and no
            // body, the -1 length.
            HttpServer notFound = answers ? HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BuildConfig.REQUEST_BASE_URL).getPort()), 0) : null;
            if (notFound != null) {
                notFound.createContext("/", exchange -> {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                });
                notFound.start();
            }
            // Clearing toasts makes sure the awaited failure text comes from this round.
            ShadowToast.reset();

            click(dialog, AlertDialog.BUTTON_POSITIVE);
            waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(dialog("正在下载更新，请稍候").isShowing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            if (notFound != null) {
                // stop(0) frees the port at once, so the next round can start its backend there.
                notFound.stop(0);
            }
        }
    }

    @Test
    public void cancelledUpdateWaits12HoursUnlessForced() throws Exception {
        backend("1.57.0", null, null, false);
        MainPage.start(null);
        // The negative button cancels, and a second start within the wait period must show nothing
        // once the check has settled.
        click(awaitDialog("检测到新版本"), AlertDialog.BUTTON_NEGATIVE);
        MainPage.start(null);
        settleVersionChecks();
        assertNoDialog();

        backend.stop();
        backend("1.57.0", null, null, true);
        MainPage.start(null);
        // With force set, the same version is offered again at once, and its negative button is
        // hidden so it cannot be cancelled.
        assertEquals(View.GONE, awaitDialog("检测到新版本").getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void flavourDeviceIsSentToTheStore() throws Exception {
        // With the manufacturer set to vivo, the store version is checked and the update goes to
        // the store app rather than a download.
        ShadowBuild.setManufacturer("vivo");
        backend(null, null, "1.57.0", false);
        MainPage.start(null);

        AlertDialog dialog = awaitDialog("检测到新版本");
        // For the store, the message shows the installed and new versions and asks to update
        // through the store.
        assertEquals("当前版本：1.56.1\n新版本：1.57.0\n请点击更新，前往应用商店进行更新", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.bbk.appstore", store.getPackage());
        // The intent targets the store package with a market URI carrying the app id.
        assertEquals("vivomarket://details?id=com.lannonex.communityassistant&th_name=self_update", store.getData().toString());
    }

    @Test
    public void noDialogWhenUpToDateOrBackendDown() throws Exception {
        // Every version equals the current one: app 1.56.1, H5 2.0.0 and store 1.56.1.
        backend("1.56.1", "2.0.0", "1.56.1", false);
        for (boolean up : new boolean[]{true, false}) {
            // An unknown manufacturer runs the H5 and app checks, while vivo runs the store check,
            // settled through appUpdateHelper's Retrofit.
            ShadowBuild.setManufacturer("unknown");
            checkH5(MainPage.start(null).get(), "2.0.0");
            settleVersionChecks();
            ShadowBuild.setManufacturer("vivo");
            settle(field(MainPage.start(null).get(), "appUpdateHelper"));
            assertNoDialog();
            // After the first round the backend is stopped, so the second round checks that
            // failing requests show no dialog either.
            if (up) {
                backend.stop();
                backend = null;
            }
        }
    }
}
