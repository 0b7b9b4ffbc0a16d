/*
 * Helpers the app tests share for driving MainActivity under Robolectric. start resets static
 * state, records 1.0.0 as the agreed version and launches; base and finishLoading reach the page's
 * JavaScript bridge and the scripts run when loading ends; begin, call and await run bridge calls
 * on their own thread while idling the main looper and advancing its clock, so work posted back to
 * it can finish.
 */
package com.lannonex.communityassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.lannonex.communityassistant.data.model.version.VersionCode;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;
import com.lannonex.communityassistant.js.BaseWrapper;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the tests of the running app share: MainActivity past the agreement, its page and bridge, waiting on the main looper. */
public final class MainPage {

    /** Starts from the given intent, or from the launcher's when null, past the agreement; its notification permission request dropped. */
    public static ActivityController<MainActivity> start(Intent intent) {
        reset();
        VersionRepository.getInstance().setLastAgreedUserAgreementVersion(new VersionCode("1.0.0"));
        ActivityController<MainActivity> controller = launch(intent != null ? intent : launcher());
        // Drops the activity MainActivity started during launch, so tests inspecting started
        // activities see only their own.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /** Drops what an earlier test's app left: the repository keeps its preferences, FileProvider its cache dir. */
    public static void reset() {
        // Both fields are static and outlive a single test in the same JVM, so they are replaced
        // through reflection.
        ReflectionHelpers.setStaticField(VersionRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts MainActivity from the intent as it is, agreed or not. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible; idling then runs what those steps posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    public static BaseWrapper base(MainActivity activity) {
        return (BaseWrapper) shadowOf(webView(activity)).getJavascriptInterface("Base");
    }

    /** Finishes loading the page and returns the scripts evaluated then, the cached ones included. */
    public static List<String> finishLoading(MainActivity activity) {
        List<String> scripts = new ArrayList<>();
        // Scripts are only recorded, not run, and only those evaluated on the view passed to
        // onPageFinished are caught.
        WebView recorder = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(recorder, BuildConfig.FRONT_END_URL);
        return scripts;
    }

    /** The page's call on a bridge thread of its own. */
    public static <T> FutureTask<T> begin(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        // A fresh thread, since the bridge call may wait on the main looper and the caller must
        // stay free to idle it.
        new Thread(task).start();
        return task;
    }

    /** Runs a bridge call as the WebView's bridge thread would, idling the main looper meanwhile and after. */
    public static <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = begin(call);
        // Waiting through waitUntil idles the main looper meanwhile, so a call blocked on the UI
        // thread can complete.
        waitUntil(task::isDone);
        // what the call posted to the UI thread as it ended
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Maps false to null, which await treats as not yet found.
        await(() -> done.getAsBoolean() ? true : null);
    }

    /** Idles the main looper, its clock going on, until found gives a value; fails after 10 s. */
    public static <T> T await(Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass moves the looper clock 100 ms so delayed posts fire, while the 10 s limit
            // is measured in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T t = found.get();
            if (t != null) {
                return t;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the bridge thread time to progress between passes.
            Thread.sleep(5);
        }
    }
}
