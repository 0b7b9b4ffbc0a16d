/*
 * Checks the one-click login flow that the page opens through the base bridge: a login dialog, its
 * buttons, and the scripts sent back to the page. start launches MainActivity and checks that the
 * page was told whether initialisation succeeded. open and clickLogin then drive the dialog,
 * idling the main looper after each step so posted work and scripts have run. The page learns the
 * chosen method from the number passed to onHostChangeLoginMethod: 1 carries a token, 2 and 3 are
 * the switch buttons, and 4 follows a failure.
 */
package com.lannonex.communityassistant.oneclicklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {
    private MainActivity activity;
    private WebView webView;

    /**
     * initResult is the initialisation outcome the page is expected to hear: true normally, and
     * false when no SIM is present.
     */
    private void start(boolean initResult) {
        activity = MainPage.start(null).get();
        webView = MainPage.webView(activity);
        assertTrue(MainPage.finishLoading(activity).contains("getApp().callBackClickLogin(" + initResult + ")"));
    }

    /** Base.showOneClickLogin, as the page calls it; returns the login page. */
    private Dialog open() {
        MainPage.base(activity).showOneClickLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // The login page is the newest dialog shown after opening.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The login button is reached by position: the account-password button's parent is the app's
     * content, and the first child of that content's parent is the login button. Clicking it and
     * idling lets the result reach the page.
     */
    private static void clickLogin(Dialog page) {
        // the stand-in's login button sits above the app's content
        ViewGroup content = (ViewGroup) page.findViewById(R.id.btnOneClickLoginAccountPassword).getParent();
        ((ViewGroup) content.getParent()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginHandsTokenToPageAndHideCloses() {
        start(true);
        Dialog page = open();
        clickLogin(page);
        // Method 1 carries a non-empty token in single quotes. A loading dialog is then shown on
        // top.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().matches("getApp\\(\\)\\.onHostChangeLoginMethod\\(1, '[^']+'\\)"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // A single hide call closes both the login page and the loading dialog.
        MainPage.base(activity).hideOneClickLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isShowing());
        assertFalse(loading.isShowing());
    }

    /**
     * The account-password and SMS-code buttons send methods 2 and 3 in order, and each one closes
     * the page. For that reason open runs again on every pass.
     */
    @Test
    public void switchButtonsReachThePage() {
        start(true);
        int[] buttons = {R.id.btnOneClickLoginAccountPassword, R.id.btnOneClickLoginSMSVerificationCode};
        for (int i = 0; i < buttons.length; i++) {
            Dialog page = open();
            page.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("getApp().onHostChangeLoginMethod(" + (i + 2) + ")", shadowOf(webView).getLastEvaluatedJavascript());
            assertFalse(page.isShowing());
        }
    }

    /**
     * With the SIM absent, initialisation reports false, a login attempt shows a toast ending in
     * the failure text, and the page is told method 4.
     */
    @Test
    public void failsWithoutSim() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        start(false);
        clickLogin(open());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("一键登录失败"));
        assertEquals("getApp().onHostChangeLoginMethod(4)", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
