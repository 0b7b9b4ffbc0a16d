package com.lannonex.communityassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lannonex.communityassistant.data.model.version.VersionCode;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity past the agreement and reads what its page is asked to evaluate. */
public class MainPage {

    /** Starts from the given intent, or from the launcher's when null. */
    public static ActivityController<MainActivity> start(Intent intent) {
        resetVersionRepository();
        VersionRepository.getInstance().setLastAgreedAgreedUserAgreementVersion(new VersionCode("1.0.0"));
        if (intent == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The repository keeps the preferences of the first app it saw: drop it. */
    public static void resetVersionRepository() {
        ReflectionHelpers.setStaticField(VersionRepository.class, "instance", null);
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** Finishes loading the page and returns the scripts evaluated then, the cached ones included. */
    public static List<String> finishLoading(MainActivity activity) {
        List<String> scripts = new ArrayList<>();
        WebView recorder = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(recorder, BuildConfig.FRONT_END_URL);
        return scripts;
    }
}
