/*
 * Starts the local backend and geocoder servers on the ports of BuildConfig's request and geo base
 * URLs, launches MainActivity from the launcher intent and prints the activity class, each showing
 * AlertDialog's title and text, and the URL the WebView last loaded. It uses MainPage.launch
 * rather than MainPage.start, so nothing is reset and no agreed version is recorded before launch.
 * Both servers are stopped in finally, even when launching throws.
 */
package com.lannonex.communityassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannonex.communityassistant.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import stub.BackendServer;
import stub.GeocoderServer;

/**
 * Starts the app in its host (Robolectric) the way Android does, from the manifest's launcher
 * intent, with the backend and geocoder stand-ins of stubs/ running, and prints what the screen
 * shows. Not a test: run it with build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(URI.create(BuildConfig.REQUEST_BASE_URL).getPort(), null, null, null, null, null, false);
        GeocoderServer geocoder = GeocoderServer.start(URI.create(BuildConfig.GEO_BASE_URL).getPort());
        try {
            MainActivity activity = MainPage.launch(MainPage.launcher()).get();

            System.out.println("== " + activity.getComponentName().getClassName());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog) {
                    System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle());
                    TextView tips = dialog.findViewById(R.id.textUserAgreementUpdatedTips);
                    // Prints the agreement-updated tips view when the dialog's layout has one,
                    // otherwise the dialog's plain message.
                    System.out.println("  " + (tips != null ? tips.getText() : shadowOf((AlertDialog) dialog).getMessage()));
                }
            }
            WebView webView = activity.findViewById(R.id.webView);
            System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            backend.stop();
            geocoder.stop();
        }
    }
}
