/*
 * Wraps LoginAuthHelper for carrier one-click login and turns its events into Callbacks calls.
 * Call setCallbacks first, then init to learn whether the feature is available, then open to show
 * the login page. The page carries extra buttons that report a switch to another login method and
 * close it.
 */
package com.lannonex.communityassistant.oneclicklogin;

import android.app.Activity;
import android.view.View;

import com.lannonex.communityassistant.R;

import cm.pass.sdk.LoginAuthHelper;

/**
 * 运营商一键登录
 */
public class OneClickLoginWrapper {
    // 切换到的登录方式，与页面的 onHostChangeLoginMethod 一致
    private static final int LOGIN_METHOD_ACCOUNT_PASSWORD = 2;
    private static final int LOGIN_METHOD_SMS_VERIFICATION_CODE = 3;

    private final Activity activity;
    private final LoginAuthHelper loginAuthHelper;
    /**
     * Not checked for null anywhere, so it must be set before init, open or any button press.
     */
    private Callbacks callbacks;

    public interface Callbacks {
        void oneClickLoginInitResult(boolean isSuccess);

        void oneClickLoginSuccess(String token);

        void oneClickLoginFail(String code);

        void oneClickLoginBackPress();

        void oneClickLoginMethodChange(int result);

        void oneClickLoginClosed();
    }

    public OneClickLoginWrapper(Activity activity) {
        this.activity = activity;
        this.loginAuthHelper = new LoginAuthHelper(activity);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * 检查一键登录是否可用，结果交给 oneClickLoginInitResult
     */
    public void init() {
        // The availability result is passed straight through. It runs on whatever thread
        // LoginAuthHelper uses for its callback.
        loginAuthHelper.init(available -> callbacks.oneClickLoginInitResult(available));
    }

    public void open() {
        // Inflation and page opening run on the UI thread, so open can be called from any thread,
        // such as a WebView bridge thread.
        activity.runOnUiThread(() -> {
            // Inflated without a parent, so root layout params in the XML are dropped. The helper
            // decides where the view goes.
            View content = activity.getLayoutInflater().inflate(R.layout.one_click_login_layout_content, null);
            // Each button reports its method number to changeMethod. Method 2 is account and
            // password, and method 3 is SMS code.
            content.findViewById(R.id.btnOneClickLoginAccountPassword).setOnClickListener(v -> changeMethod(LOGIN_METHOD_ACCOUNT_PASSWORD));
            content.findViewById(R.id.btnOneClickLoginSMSVerificationCode).setOnClickListener(v -> changeMethod(LOGIN_METHOD_SMS_VERIFICATION_CODE));
            loginAuthHelper.openLoginPage(activity, content, new LoginAuthHelper.LoginListener() {
                @Override
                public void onLoginSuccess(String token) {
                    callbacks.oneClickLoginSuccess(token);
                }

                @Override
                public void onLoginFail(String code) {
                    callbacks.oneClickLoginFail(code);
                }

                @Override
                public void onBackPressed() {
                    callbacks.oneClickLoginBackPress();
                }

                @Override
                public void onClosed() {
                    callbacks.oneClickLoginClosed();
                }
            });
        });
    }

    public void close() {
        // Posted to the UI thread, like open, so callers on other threads can close the page.
        activity.runOnUiThread(loginAuthHelper::closeLoginPage);
    }

    /**
     * Runs from a button click on the UI thread. It reports the chosen method before asking the
     * helper to close the page.
     */
    private void changeMethod(int method) {
        callbacks.oneClickLoginMethodChange(method);
        loginAuthHelper.closeLoginPage();
    }
}
