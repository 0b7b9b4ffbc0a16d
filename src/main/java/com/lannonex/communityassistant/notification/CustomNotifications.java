/*
 * Builds and posts tap-to-open notifications that start MainActivity. An intent notification also
 * carries an action name and a value, stored so that PushHelper.parseIntent can read them back.
 * Both paths share show, which makes sure the channel exists and gives each notification its own
 * id.
 */
package com.lannonex.communityassistant.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lannonex.communityassistant.push.PushHelper;
import com.lannonex.communityassistant.ui.main.MainActivity;

public class CustomNotifications {
    /**
     * One channel for all notifications. Its name and importance are set on every show call.
     */
    private static final String CHANNEL_ID = "message";

    /**
     * 普通消息通知，点击打开应用
     */
    public static void showMessageNotification(Context context, String title, String content) {
        Intent intent = new Intent(context, MainActivity.class);
        show(context, title, content, intent);
    }

    /**
     * 点击后打开应用，并把 action 和 value 交给页面（getApp().onHostIntent）
     */
    public static void showIntentNotification(Context context, String title, String content, String action, String value) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(PushHelper.KEY_ACTION, action);
        // The value is stored under an extra named by the action itself. This pairing is what
        // PushHelper.parseIntent expects, with KEY_ACTION giving the name of the second extra.
        intent.putExtra(action, value);
        show(context, title, content, intent);
    }

    private static void show(Context context, String title, String content, Intent intent) {
        // Channels exist only from Android O. Creating one whose id already exists does not create
        // a duplicate, so calling this on every show is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // The current millisecond time cut to its low 32 bits serves as both the notification id
        // and the PendingIntent request code. Distinct request codes keep FLAG_UPDATE_CURRENT from
        // overwriting the extras of an earlier notification's PendingIntent.
        int id = (int) System.currentTimeMillis();
        // NEW_TASK is needed to start an Activity from a non-Activity context. SINGLE_TOP reuses a
        // MainActivity already on top, which then gets the extras through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents from Android S on, and nothing here needs
        // the intent to be filled in later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
