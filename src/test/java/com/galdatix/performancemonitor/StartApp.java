/*
 * Runs without assertions. After adding some content, it builds each launcher activity the
 * manifest declares with the intent the launcher would send. It then hosts the widget through
 * WidgetTest's Host shadow, so the provider's updates reach the widget view. Native graphics mode
 * makes Canvas drawing produce real pixels for the images.
 */
package com.galdatix.performancemonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (README): each launcher activity of the manifest and the
 * home-screen widget; prints each screen's texts and writes target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.Host.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device's content: an installed app, a folder and a file on external storage
		AppManagementTest.install("com.example.notes", "Notes", 0);
		new File(Environment.getExternalStorageDirectory(), "Music").mkdir();
		new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
			// Class.forName loads the class the manifest names, and asSubclass fails at once if
			// that entry is not an Activity.
			Activity activity = Robolectric.buildActivity(
					Class.forName(r.activityInfo.name).asSubclass(Activity.class),
					new Intent(main).setClassName(app, r.activityInfo.name)).setup().get();
			if (activity instanceof Performance) {
				// the device's battery state, then the first CPU reading
				activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
						.putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
				// Waits for the CPU idle text to leave its "..." placeholder, so the image shows a
				// first reading.
				Launch.until(() -> !((TextView) activity.findViewById(R.id.txtPIdle)).getText().equals("..."));
			}
			// The name is the class name after its last dot; for example,
			// com.galdatix.performancemonitor.Performance gives Performance.
			show(r.activityInfo.name.replaceAll(".*\\.", ""), activity.getWindow().getDecorView());
		}

		// the home screen adds the widget and starts the service that onUpdate asks for
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		// The service intent that onUpdate started is run by hand, because Robolectric only
		// records started services.
		Robolectric.buildService(MyWidgetProvider.UpdateService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Launch.until(() -> !WidgetTest.text(shadowOf(manager).getViewFor(id), R.id.wigBatFree).isEmpty());
		View widget = shadowOf(manager).getViewFor(id);
		// The widget view is never attached to a window, so it is measured and laid out at 320 ×
		// 110 px here to give it a size to draw at.
		widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 320, 110);
		show("Widget", widget);
	}

	static void show(String name, View view) throws Exception {
		StringBuilder texts = new StringBuilder();
		texts(view, texts);
		System.out.println("== " + name + ":" + texts);
		// createBitmap rejects a zero width or height, so view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// FileOutputStream does not create folders, so target/ must already exist.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void texts(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" [").append(((TextView) view).getText()).append("]");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts(((ViewGroup) view).getChildAt(i), texts);
	}
}
