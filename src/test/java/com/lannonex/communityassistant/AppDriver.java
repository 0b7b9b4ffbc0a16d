package com.lannonex.communityassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.lannonex.communityassistant.data.model.version.VersionCode;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;
import com.lannonex.communityassistant.js.BaseWrapper;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the app, its bridge, waiting on the main looper. */
public final class AppDriver {

    /** MainActivity past the agreement, its launch requests dropped. */
    public static MainActivity startMain() {
        VersionRepository.getInstance().setLastAgreedAgreedUserAgreementVersion(new VersionCode("1.0.0"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    public static BaseWrapper base(MainActivity main) {
        return (BaseWrapper) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("Base");
    }

    /** Idles the main looper until done, for at most 100 s of looper time. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
