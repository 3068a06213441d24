/*
 * Tests the home-screen widget. The Host shadow sends a provider-wide updateAppWidget to every
 * widget id of that provider, so a widget made with createWidget shows what the service pushes.
 * The first test sets a sticky battery state, creates the widget, runs the service that onUpdate
 * requested and waits for the battery field. The second starts the service three times and checks
 * that one timer and one receiver remain until destroy.
 */
package com.galdatix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

	/** The home screen's part: a provider's update reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Looks up every id bound to provider and passes them to the per-id overload, so each
			// of those widgets gets the same views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void widgetShowsCpuMemoryAndBattery() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device's sticky battery state
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// the home screen adds the widget; onUpdate asks for the service
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyWidgetProvider.UpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MyWidgetProvider.UpdateService.class, service).create().startCommand(0, 1);

		Launch.until(() -> !text(shadowOf(manager).getViewFor(id), R.id.wigBatFree).isEmpty());
		View widget = shadowOf(manager).getViewFor(id);
		int cpuUsed = Integer.parseInt(text(widget, R.id.wigdProusage).replace("%", ""));
		int cpuFree = Integer.parseInt(text(widget, R.id.wigproFree).replace("%", ""));
		// CPU used and free are whole numbers that can lose one to rounding, so their sum may be
		// 99 or 100.
		assertTrue(cpuUsed + cpuFree >= 99 && cpuUsed + cpuFree <= 100);
		assertTrue(text(widget, R.id.widgMemUsg).matches("\\d+M"));
		assertTrue(text(widget, R.id.wigMemFree).matches("\\d+M"));
		// Level 80 of scale 100 gives 80% free and 20% used.
		assertEquals("20%", text(widget, R.id.widgBatUsg));
		assertEquals("80%", text(widget, R.id.wigBatFree));
	}

	@Test
	public void restartKeepsOneTimerAndReceiver() throws Exception {
		int timers = Launch.timers(), receivers = Launch.batteryReceivers();
		ServiceController<MyWidgetProvider.UpdateService> service =
				Robolectric.buildService(MyWidgetProvider.UpdateService.class).create();
		// each widget update starts the service again
		for (int i = 1; i <= 3; i++)
			service.startCommand(0, i);
		// Three start commands on one service instance still leave one timer and one receiver.
		// destroy removes the receiver at once, and the timer thread ends later.
		assertEquals(timers + 1, Launch.timers());
		assertEquals(receivers + 1, Launch.batteryReceivers());
		service.destroy();
		assertEquals(receivers, Launch.batteryReceivers());
		Launch.until(() -> Launch.timers() == timers);
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
