/*
 * Checks the lifecycle of WidgetService as driven by WidgetProvider_4x1. Placing a widget and
 * sending ACTION_APPWIDGET_ENABLED must queue a start of the service. Once running, the service
 * posts foreground notification 111. Each ACTION_TIME_TICK then adds exactly one widget-update
 * broadcast. After the widget is removed and ACTION_APPWIDGET_DISABLED is sent, the service must
 * be stopped.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_4x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts every broadcast sent so far whose action is ACTION_APPWIDGET_UPDATE. The test
     * compares counts taken before and after a tick.
     */
    private long widgetUpdates() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())).count();
    }

    @Test
    public void runsWhileAWidgetIsPlacedAndUpdatesOnEachTick() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_empty);
        // The provider gets the ENABLED broadcast directly, and it must respond by queuing a start
        // of WidgetService.
        new WidgetProvider_4x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());

        ServiceController<WidgetService> controller = Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1);
        assertEquals(111, shadowOf(controller.get()).getLastForegroundNotificationId());
        // The count is taken after startup, so updates sent while starting are not counted.
        long before = widgetUpdates();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The tick's handler runs on the main looper, which must be idled before the count
        // changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before + 1, widgetUpdates());

        // The shadow ActivityManager now reports WidgetService among the running services.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WidgetService.class);
        // The widget id is then removed from the shadow's private widgetInfos map, so no widget of
        // this provider remains.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(widgets, "widgetInfos")).remove(id);
        // With no widget left and the service listed as running, DISABLED must stop WidgetService.
        new WidgetProvider_4x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
