/*
 * Robolectric tests of the Performance screen. It shows CPU, memory and battery figures as text,
 * each with a pie in its own layout. battery() sends a sticky ACTION_BATTERY_CHANGED with scale
 * 100 and idles the main looper, so the receiver has run before the assertions. The CPU and memory
 * tests poll with Launch.until because those figures arrive later. Other tests check that destroy
 * ends two timers and the receiver, and that menu item 1 opens KillProcess.
 */
package com.galdatix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {
	Performance activity;

	@Before
	public void start() {
		activity = Launch.start(Performance.class);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void battery(int level, int status, int plugged) {
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cpuFiguresComeFromTop() throws Exception {
		// The idle field starts as "..." and gets a % once the first reading arrives. User, system
		// and idle must then add up to 100 within 0.001.
		Launch.until(() -> text(R.id.txtPIdle).endsWith("%") && !text(R.id.txtPIdle).equals("..."));
		double user = Double.parseDouble(text(R.id.txtPBusy).replace("%", ""));
		double system = Double.parseDouble(text(R.id.sysPro).replace("%", ""));
		double idle = Double.parseDouble(text(R.id.txtPIdle).replace("%", ""));
		assertEquals(100, user + system + idle, 0.001);
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.LayCpuPie)).getChildCount());
	}

	@Test
	public void memoryFiguresComeFromMeminfo() throws Exception {
		Launch.until(() -> text(R.id.TextViewMTotal).startsWith("Total memory"));
		BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
		// The first line of /proc/meminfo is MemTotal in kB. Stripping the non-digits and dividing
		// by 1024 gives MB; for example, 8000000 kB gives 7812 MB.
		long total = Long.parseLong(meminfo.readLine().replaceAll("\\D", "")) / 1024;
		meminfo.close();
		assertEquals("Total memory " + total + " MB", text(R.id.TextViewMTotal));
		long used = Long.parseLong(text(R.id.TextViewMUsed).replace(" MB", ""));
		long free = Long.parseLong(text(R.id.TextViewMFree).replace(" MB", ""));
		// Used and free, shown in MB, must add up exactly to the total.
		assertEquals(total, used + free);
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.LayMemPie)).getChildCount());
	}

	@Test
	public void batteryBroadcastShowsEmptyAndLeft() {
		battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// Empty is 100 minus the level: level 45 of scale 100 gives 55% empty and 45% left.
		// Discharging at 45 shows no status text.
		assertEquals("55%", text(R.id.TextViewBEmpty));
		assertEquals("45%", text(R.id.TextViewBRem));
		assertEquals("", text(R.id.chargStat));
		LinearLayout pane = (LinearLayout) activity.findViewById(R.id.LayBatPie);
		assertEquals(1, pane.getChildCount());

		// scrolling re-registers the receiver, which re-reads the sticky broadcast; one stays
		pane.removeAllViews();
		// The pie was cleared just before, so a pie after the scrolls shows that the sticky state
		// was read again.
		int receivers = Launch.batteryReceivers();
		for (int i = 0; i < 3; i++)
			activity.findViewById(R.id.ScrollView1).dispatchTouchEvent(MotionEvent.obtain(
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 10, 0));
		// After three scrolls the receiver count is unchanged, so each re-registration replaces
		// the earlier receiver rather than adding one.
		assertEquals(receivers, Launch.batteryReceivers());
		assertEquals(1, pane.getChildCount());
	}

	@Test
	public void batteryStatusBranches() {
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals("On Usb Charging", text(R.id.chargStat));
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("On AC Charging", text(R.id.chargStat));
		battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("Fully Charged", text(R.id.chargStat));
		// Level 5 counts as low while discharging, and 100 − 5 gives 95% empty.
		battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("Battery Low", text(R.id.chargStat));
		assertEquals("95%", text(R.id.TextViewBEmpty));
	}

	@Test
	public void destroyEndsTimersAndReceiver() throws Exception {
		int timers = Launch.timers(), receivers = Launch.batteryReceivers();
		// A second instance adds exactly two timer threads and one battery receiver. destroy
		// removes the receiver at once, but the timer threads end later, so they are awaited.
		ActivityController<Performance> second = Robolectric.buildActivity(Performance.class).setup();
		assertEquals(timers + 2, Launch.timers());
		assertEquals(receivers + 1, Launch.batteryReceivers());
		second.destroy();
		assertEquals(receivers, Launch.batteryReceivers());
		Launch.until(() -> Launch.timers() == timers);
	}

	@Test
	public void menuOpensProcessKiller() {
		RoboMenu menu = new RoboMenu(activity);
		// RoboMenu lets the test read the title of item id 1 before clicking it.
		activity.onCreateOptionsMenu(menu);
		assertEquals("Optimize Performance", menu.findItem(1).getTitle());
		shadowOf(activity).clickMenuItem(1);
		assertEquals(KillProcess.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
