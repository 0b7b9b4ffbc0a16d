/*
 * Receives the token broadcast sent by PushHelper.init and hands the new token to a callback set
 * by the registering component.
 */
package com.lannonex.communityassistant.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收推送 token 变化的广播
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Without a callback, received broadcasts are dropped, and the token is not queued.
     */
    private PushBroadcastReceiverCallback callback;

    public interface PushBroadcastReceiverCallback {
        void onPushTokenChanged(String token);
    }

    public void setCallback(PushBroadcastReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Filtering by action ignores other broadcasts delivered to this receiver. The token extra
        // may be null if the sender left it out.
        if (callback != null && PushHelper.ACTION_PUSH_TOKEN_CHANGED.equals(intent.getAction())) {
            callback.onPushTokenChanged(intent.getStringExtra(PushHelper.KEY_TOKEN));
        }
    }
}
