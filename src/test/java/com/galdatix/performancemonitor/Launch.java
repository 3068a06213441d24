/*
 * Test helpers. start resolves the launcher entries of the app's own package and builds the named
 * activity with that intent, failing when the manifest does not mark it MAIN/LAUNCHER. timers and
 * batteryReceivers count live java.util.Timer threads and registered battery receivers, so tests
 * can check that nothing is left behind. until polls a condition while running the main looper.
 */
package com.galdatix.performancemonitor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts activities as the launcher does, and waits for the app's timers. */
class Launch {

	/** Starts cls through the manifest's MAIN/LAUNCHER entry that names it. */
	static <T extends Activity> T start(Class<T> cls) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			if (r.activityInfo.name.equals(cls.getName()))
				return Robolectric.buildActivity(cls,
						main.setClassName(r.activityInfo.packageName, r.activityInfo.name))
						.setup().get();
		}
		fail(cls.getName() + " is no launcher entry");
		// fail always throws, so this return only ends the method.
		return null;
	}

	/** Live timer threads, as java.util.Timer names them. */
	static int timers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && t.isAlive())
				n++;
		return n;
	}

	/** Receivers registered for the battery broadcast. */
	static int batteryReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size();
	}

	interface Check {
		boolean done();
	}

	/** Runs the main looper until check is done, for at most ten seconds. */
	static void until(Check check) throws InterruptedException {
		// Idles before each check so that work posted to the main looper has run; 200 rounds with
		// 50 ms sleeps.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.done())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
