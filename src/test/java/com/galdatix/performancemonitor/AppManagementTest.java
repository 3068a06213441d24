/*
 * Robolectric tests of AppManagement. Before each test, three packages go into the shadow package
 * manager, one of them flagged as a system app, and the activity is launched the way the launcher
 * does it. Row views are rebuilt from the adapter on every read, so each check sees what the
 * adapter renders at that moment. The tests cover which apps are listed, the button colour, the
 * uninstall prompts and their results, and opening AppInfo.
 */
package com.galdatix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs on apps that the test installs in Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class AppManagementTest {
	AppManagement activity;
	ListView list;

	/**
	 * StartApp uses this too. Every package gets version 2.1 / 21, so the details test can expect
	 * those values whichever row it taps; flags decides whether the app counts as a system app.
	 */
	static void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2.1";
		info.versionCode = 21;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Before
	public void start() {
		install("com.test.alpha", "Alpha", 0);
		install("com.test.beta", "Beta", 0);
		// FLAG_SYSTEM marks the one package that the first test expects to be left out of the
		// list.
		install("com.test.system", "System App", ApplicationInfo.FLAG_SYSTEM);
		activity = Launch.start(AppManagement.class);
		list = (ListView) activity.findViewById(R.id.listView1);
	}

	/**
	 * Each call asks the adapter for a new row, so a box clicked earlier reads as checked only if
	 * the adapter keeps that state in its App objects.
	 */
	TextView name(int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_text);
	}

	CheckBox box(int position) {
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox1);
	}

	int buttonColor() {
		return ((ColorDrawable) activity.findViewById(R.id.findSelected).getBackground()).getColor();
	}

	@Test
	public void listsNonSystemAppsAndColoursTheButton() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(name(i).getText().toString());
		// The names are sorted because the test does not fix the order in which the adapter lists
		// the apps.
		names.sort(null);
		assertEquals(List.of("Alpha", "Beta"), names);

		// The button is red while at least one box is checked and light grey when none are.
		// Checking two and then unchecking one keeps it red; unchecking the last turns it grey.
		box(0).performClick();
		box(1).performClick();
		assertEquals(Color.RED, buttonColor());
		box(0).performClick();
		assertEquals(Color.RED, buttonColor());
		box(1).performClick();
		assertEquals(Color.LTGRAY, buttonColor());
	}

	@Test
	public void uninstallStartsOnePromptPerCheckedApp() {
		box(0).performClick();
		box(1).performClick();
		activity.findViewById(R.id.findSelected).performClick();
		List<String> prompted = new ArrayList<String>();
		// Drains every started activity; each checked app should give one ACTION_DELETE intent
		// with data package:<name>.
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_DELETE, i.getAction());
			prompted.add(i.getData().toString());
		}
		prompted.sort(null);
		assertEquals(List.of("package:com.test.alpha", "package:com.test.beta"), prompted);
	}

	@Test
	public void uninstallWithNoneCheckedToasts() {
		activity.findViewById(R.id.findSelected).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("No one selected ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void promptResults() {
		box(0).performClick();
		activity.findViewById(R.id.findSelected).performClick();
		Intent prompt = shadowOf(activity).getNextStartedActivity();
		// RESULT_OK only shows the "Ok" toast and leaves the checks as they were.
		shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
		assertEquals("Ok", ShadowToast.getTextOfLatestToast());
		assertEquals(true, box(0).isChecked());

		// a cancel rebuilds the list, so no app stays checked
		shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
		list = (ListView) activity.findViewById(R.id.listView1);
		assertFalse(box(0).isChecked());
	}

	@Test
	public void tappingANameOpensItsDetails() {
		TextView row = name(0);
		String label = row.getText().toString();
		row.performClick();
		AppInfo info = Robolectric.buildActivity(AppInfo.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Row 0 may be either app, so the expected package follows the label that row shows.
		String pkg = label.equals("Alpha") ? "com.test.alpha" : "com.test.beta";
		assertEquals(label, ((TextView) info.findViewById(R.id.txtName)).getText().toString());
		assertEquals(pkg, ((TextView) info.findViewById(R.id.txtPackage)).getText().toString());
		assertEquals("2.1", ((TextView) info.findViewById(R.id.txtVName)).getText().toString());
		assertEquals("21", ((TextView) info.findViewById(R.id.txtVCode)).getText().toString());
	}
}
