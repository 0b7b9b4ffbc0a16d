/*
 * Home-screen widget whose two buttons open MainActivity, one with the boolean extra create and
 * one with assign set to true; onUpdate rebuilds the RemoteViews for every widget id the system
 * passes.
 */
package com.lannonex.communityassistant.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.ui.main.MainActivity;

/**
 * 桌面快捷方式：新建工单、派单
 */
public class ShortcutsWidget extends AppWidgetProvider {

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_shortcuts);
        // Distinct request codes keep the two PendingIntents apart: intents differing only in
        // extras match, so with one code FLAG_UPDATE_CURRENT would leave both buttons carrying the
        // second extra.
        views.setOnClickPendingIntent(R.id.imageButtonCreate, openMainActivity(context, "create", 1));
        views.setOnClickPendingIntent(R.id.imageButtonAssign, openMainActivity(context, "assign", 2));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static PendingIntent openMainActivity(Context context, String extra, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(extra, true);
        // SINGLE_TOP delivers to an existing MainActivity on top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
