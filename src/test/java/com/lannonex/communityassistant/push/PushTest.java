/*
 * Checks push registration and the launcher badge through the broadcasts the app sends and the
 * scripts the page runs after loading. The device's manufacturer and brand are set through
 * ShadowBuild before MainActivity starts, and they decide whether a push token is produced at all.
 * lastBroadcast searches every broadcast sent so far.
 */
package com.lannonex.communityassistant.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Keeps the last broadcast with the given action, so a later token replaces an earlier one.
     * Returns null if none was sent.
     */
    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /**
     * On this device a token-changed broadcast is sent, and the same token is written to the
     * page's localStorage under push-token.
     */
    @Test
    public void tokenReachesThePageOnFlavourDevice() {
        ShadowBuild.setManufacturer("bbk");
        ShadowBuild.setBrand("vivo");
        MainActivity activity = MainPage.start(null).get();
        String token = lastBroadcast("com.lannonex.communityassistant.ACTION_PUSH_TOKEN_CHANGED").getStringExtra("token");
        assertNotNull(token);
        assertTrue(MainPage.finishLoading(activity).contains("window.localStorage.setItem('push-token','" + token + "');"));
    }

    /**
     * On this device no token broadcast is sent, and the page still gets a push-token entry
     * holding the text null.
     */
    @Test
    public void nothingRegisteredOnOtherDevice() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        MainActivity activity = MainPage.start(null).get();
        assertNull(lastBroadcast("com.lannonex.communityassistant.ACTION_PUSH_TOKEN_CHANGED"));
        assertTrue(MainPage.finishLoading(activity).contains("window.localStorage.setItem('push-token','null');"));
    }

    /**
     * changeLauncherBadge(5) broadcasts the package, the launcher activity's class and the count.
     * The default of -1 would show up as a missing count.
     */
    @Test
    public void bridgeSetsLauncherBadge() {
        ShadowBuild.setManufacturer("vivo");
        MainActivity activity = MainPage.start(null).get();
        MainPage.base(activity).changeLauncherBadge(5);
        Intent badge = lastBroadcast("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        assertEquals(activity.getPackageName(), badge.getStringExtra("packageName"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("className"));
        assertEquals(5, badge.getIntExtra("notificationNum", -1));
    }

    /**
     * This intent has an extra but no action. parseIntent returns null for it, and delivering it
     * to the running activity adds no onHostIntent script.
     */
    @Test
    public void intentWithoutActionEvaluatesNothing() {
        ActivityController<MainActivity> controller = MainPage.start(null);
        Intent intent = new Intent(controller.get(), MainActivity.class).putExtra("id", "7");
        assertNull(PushHelper.parseIntent(intent));
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = MainPage.finishLoading(controller.get());
        assertFalse(scripts.toString().contains("onHostIntent"));
    }
}
