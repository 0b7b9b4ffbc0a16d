/*
 * Registers with the vendor push service and announces each token inside the app through a
 * package-restricted broadcast picked up by PushBroadcastReceiver. It also sends a launcher badge
 * broadcast and parses Intents built by CustomNotifications back into an action and its value.
 */
package com.lannonex.communityassistant.push;

import android.content.Context;
import android.content.Intent;

import com.lannonex.communityassistant.ui.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import stub.push.PushClient;

/**
 * 厂商推送：注册、角标，以及解析点击推送或通知打开应用的 Intent
 */
public class PushHelper {
    /**
     * Must match the filter used when PushBroadcastReceiver is registered, or token changes go
     * unseen.
     */
    public static final String ACTION_PUSH_TOKEN_CHANGED = "com.lannonex.communityassistant.ACTION_PUSH_TOKEN_CHANGED";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ACTION = "action";

    /**
     * 向推送服务注册，取得 token 后广播 ACTION_PUSH_TOKEN_CHANGED
     */
    public void init(Context context) {
        // Using the application context means the register callback does not keep an Activity
        // alive.
        Context appContext = context.getApplicationContext();
        new PushClient(appContext).register(token -> {
            Intent intent = new Intent(ACTION_PUSH_TOKEN_CHANGED);
            // setPackage limits delivery to receivers in this app, so the token is not broadcast
            // to other apps.
            intent.setPackage(appContext.getPackageName());
            intent.putExtra(KEY_TOKEN, token);
            appContext.sendBroadcast(intent);
        });
    }

    /**
     * 通过桌面的广播设置应用图标的角标数量
     */
    public void changeLauncherBadge(Context context, int count) {
        // The count and the component to badge travel as extras. Only a launcher that listens for
        // this action acts on it.
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", MainActivity.class.getName());
        intent.putExtra("notificationNum", count);
        context.sendBroadcast(intent);
    }

    /**
     * @return action 及以 action 为键的参数，Intent 不是来自推送或通知时为 null
     */
    public static Map<String, String> parseIntent(Intent intent) {
        // An Intent without KEY_ACTION, such as a plain launcher start, gives null. Callers must
        // treat null as not coming from a notification.
        String action = intent.getStringExtra(KEY_ACTION);
        if (action == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        data.put(KEY_ACTION, action);
        // The value is read from the extra named by the action. For action "open" and value "42",
        // the map is {action=open, open=42}, and the value may be null if the extra is missing.
        data.put(action, intent.getStringExtra(action));
        return data;
    }
}
