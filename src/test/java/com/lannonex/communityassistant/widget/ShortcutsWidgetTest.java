package com.lannonex.communityassistant.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;

import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsWidgetTest {

    @Test
    public void buttonsReachThePageHandlers() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(ShortcutsWidget.class, R.layout.widget_shortcuts));

        // Create while the app is not running
        widget.findViewById(R.id.imageButtonCreate).performClick();
        ActivityController<MainActivity> controller = MainPage.start(shadowOf(app).getNextStartedActivity());
        assertTrue(MainPage.finishLoading(controller.get()).contains("getApp().onHostInsertWork()"));

        // Assign while it runs
        widget.findViewById(R.id.imageButtonAssign).performClick();
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainPage.finishLoading(controller.get()).contains("getApp().onHostJumpToOrderList()"));
    }
}
