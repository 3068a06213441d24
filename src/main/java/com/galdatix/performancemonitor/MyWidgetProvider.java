/*
 * Keeps a home-screen widget showing CPU, memory and battery figures. onUpdate starts
 * UpdateService, which registers for battery broadcasts and runs a Timer. On each tick the Timer
 * builds RemoteViews from ReadUsages and the battery fields and pushes them to every widget of
 * this provider.
 */
package com.galdatix.performancemonitor;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;

public class MyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		context.startService(new Intent(context, UpdateService.class));
	}

	public static class UpdateService extends Service {

		/**
		 * Written by the battery receiver on the main thread and read by the timer thread; both
		 * stay 0 until the first broadcast arrives.
		 */
		static float level, scale;
		Timer timer;
		BroadcastReceiver batReceiver;

		public void onStart(Intent intent, int startId) {
			readBatteryUsage();
			// a new start replaces the running timer
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			// The first run comes after 20 ms, then one every 15000 ms, on the Timer's own thread.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {

					RemoteViews updateViews = buildUpdate(UpdateService.this);
					ComponentName thisWidget = new ComponentName(
							UpdateService.this, MyWidgetProvider.class);
					AppWidgetManager manager = AppWidgetManager
							.getInstance(UpdateService.this);
					manager.updateAppWidget(thisWidget, updateViews);

				}
			}, 20, 15000);

		}

		public RemoteViews buildUpdate(Context context) {

			ReadUsages.readMemUsage();
			ReadUsages.readProcUsage();

			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			// Free CPU is 100 minus system plus user usage, cut to an int: with sysPro 12.5 and
			// userPro 30.2, usage shows 42% and free shows 57%.
			updateViews.setTextViewText(
					R.id.wigproFree,
					((int) (100 - (ReadUsages.sysPro + ReadUsages.userPro)))
							+ "%");

			updateViews.setTextViewText(
					R.id.wigdProusage,
					((int) (ReadUsages.sysPro + ReadUsages.userPro)) + "%");

			updateViews.setTextViewText(R.id.wigMemFree,
					ReadUsages.memFree + "M");

			updateViews.setTextViewText(R.id.widgMemUsg,
					ReadUsages.memUsed + "M");

			// Used battery is scale minus level, and the % sign fits only when scale is 100; level
			// 64 then gives 36% used and 64% free.
			updateViews.setTextViewText(R.id.widgBatUsg, (int) (scale - level)
					+ "%");

			updateViews.setTextViewText(R.id.wigBatFree, ((int) level) + "%");

			return updateViews;

		}

		private void readBatteryUsage() {
			BroadcastReceiver br = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

				}
			};
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is sticky, so the current values arrive right after
			// registering. A new start replaces the earlier receiver.
			if (batReceiver != null)
				unregisterReceiver(batReceiver);
			batReceiver = br;
			registerReceiver(br, filter);

		}

		public void onDestroy() {
			timer.cancel();
			unregisterReceiver(batReceiver);
			super.onDestroy();
		}

		/**
		 * Returning null means the service can only be started, not bound.
		 */
		public IBinder onBind(Intent intent) {
			return null;
		}

	}
}
