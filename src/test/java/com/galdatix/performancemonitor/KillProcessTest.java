/*
 * Tests KillProcess against real processes. Each test starts four sleep processes as user and
 * group 10123 through setpriv, with exec -a giving each a package-like name in the process
 * listing. KillProcess is opened from Performance's menu item 1, and rows are read by rebuilding
 * each adapter view. The kill tests wait with Launch.until for the processes to end and the list
 * to change. Every started process is force-killed after each test.
 */
package com.galdatix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs on real processes that the test starts under an app uid, named like packages. */
@RunWith(RobolectricTestRunner.class)
public class KillProcessTest {
	List<Process> started = new ArrayList<Process>();
	Process alpha, beta;
	KillProcess activity;

	/**
	 * sleep 300 outlasts any test. The process is recorded so that end() destroys it even when the
	 * test fails.
	 */
	Process app(String name) throws Exception {
		Process p = new ProcessBuilder("setpriv", "--reuid=10123", "--regid=10123", "--clear-groups",
				"bash", "-c", "exec -a " + name + " sleep 300").start();
		started.add(p);
		return p;
	}

	@Before
	public void open() throws Exception {
		alpha = app("com.test.alpha");
		beta = app("com.test.beta");
		app("com.android.phone");
		app("com.galdatix.performancemonitor");
		// Gives the new processes time to start before the activity reads the process list.
		Thread.sleep(300);
		// opened from Performance's menu, as the app does
		Performance performance = Launch.start(Performance.class);
		shadowOf(performance).clickMenuItem(1);
		activity = Robolectric.buildActivity(KillProcess.class,
				shadowOf(performance).getNextStartedActivity()).setup().get();
	}

	@After
	public void end() {
		for (Process p : started)
			p.destroyForcibly();
	}

	List<String> listed() {
		ListView list = (ListView) activity.findViewById(R.id.proList);
		List<String> names = new ArrayList<String>();
		// A list without an adapter counts as empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.proName)).getText().toString());
		}
		return names;
	}

	@Test
	public void listsAppProcessesAndSkipsFrameworkAndSelf() {
		List<String> names = listed();
		assertTrue(names.contains("com.test.alpha"));
		assertTrue(names.contains("com.test.beta"));
		// Neither the com.android.phone process nor one named after this app may appear in the
		// list.
		assertFalse(names.contains("com.android.phone"));
		assertFalse(names.contains("com.galdatix.performancemonitor"));
		assertEquals("Running Processes (" + names.size() + ")",
				((TextView) activity.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void killSelectedEndsOnlyTheChecked() throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.proList);
		list.getAdapter().getView(listed().indexOf("com.test.alpha"), null, list)
				.findViewById(R.id.selectPro).performClick();
		activity.findViewById(R.id.btnKillSel).performClick();
		// Waits until a refresh drops alpha, then checks that only the checked process was ended.
		Launch.until(() -> !listed().contains("com.test.alpha"));
		assertFalse(alpha.isAlive());
		assertTrue(beta.isAlive());
		assertTrue(listed().contains("com.test.beta"));
	}

	@Test
	public void killAllEndsThemAll() throws Exception {
		activity.findViewById(R.id.btnKillAll).performClick();
		Launch.until(() -> !alpha.isAlive() && !beta.isAlive());
		// the refresh after the kill finds none left, and the old rows go
		Launch.until(() -> ((TextView) activity.findViewById(R.id.textView1)).getText().toString()
				.equals("Running Processes (0)"));
		assertTrue(listed().isEmpty());
	}

	@Test
	public void refreshRereadsPs() throws Exception {
		app("com.test.gamma");
		Thread.sleep(300);
		// The list is read when the activity opens, so a process started afterwards shows up only
		// after the refresh button is pressed.
		assertFalse(listed().contains("com.test.gamma"));
		activity.findViewById(R.id.btnRefPro).performClick();
		assertTrue(listed().contains("com.test.gamma"));
	}
}
