/*
 * Lists installed apps without the system flag, lets the user tick some and asks the system to
 * uninstall the ticked ones. onCreate fills the list through displayListView, then wires the
 * uninstall button. The adapter's own copy of the App objects holds the tick state, which both the
 * checkboxes and the button read. Tapping a label opens AppInfo with that app's details, and a
 * cancelled uninstall rebuilds the list.
 */
package com.galdatix.performancemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AppManagement extends Activity {

	/**
	 * Replaced on each displayListView call; the uninstall button reads its appList at click time,
	 * so it sees the latest build.
	 */
	MyCustomAdapter dataAdapter = null;
	/**
	 * Recoloured by the checkbox listeners: red while any app is ticked, light gray when none is.
	 */
	Button myButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_mgt_layout);

		displayListView();
		checkButtonClick();

	}

	private void displayListView() {

		ArrayList<App> appList = new ArrayList<App>();
		List<PackageInfo> list = getPackageManager()
				.getInstalledPackages(0);

		for (PackageInfo p : list) {
			// Only apps without the system flag pass.
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
					!= ApplicationInfo.FLAG_SYSTEM) {
				String name = p.applicationInfo.loadLabel(getPackageManager())
						.toString();
				String ownPackage = this.getApplicationContext().getPackageName();
				String path = p.applicationInfo.packageName;

				// This app itself and the gesture builder sample are never listed, so they cannot
				// be ticked for uninstall.
				if (path.equals("com.android.gesture.builder") || ownPackage.equals(path))
					continue;
				// Every app starts unticked, so a rebuild clears earlier selections.
				App app = new App(path, name, false);
				app.setVersionCode(p.versionCode);
				app.setVersionName(p.versionName);

				Drawable ico = p.applicationInfo.loadIcon(getPackageManager());
				app.setIcon(ico);

				appList.add(app);
			}
		}

		dataAdapter = new MyCustomAdapter(this, R.layout.app_list, appList);
		ListView listView = (ListView) findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

	}

	private class MyCustomAdapter extends ArrayAdapter<App> {

		private ArrayList<App> appList = new ArrayList<App>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<App> appList) {
			super(context, textViewResourceId, appList);
			// getView and both listeners index this copy; it holds the same App objects as the
			// list given to super, so a tick is visible through either.
			this.appList.addAll(appList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, so the tags and listeners set below always
			// belong to the app at this position.
			View row = getLayoutInflater().inflate(R.layout.app_list,
					null);
			TextView label = (TextView) row.findViewById(R.id.list_text);
			CheckBox check = (CheckBox) row.findViewById(R.id.checkBox1);
			ImageView icon = (ImageView) row
					.findViewById(R.id.ImageItem);

			App app = appList.get(position);
			Drawable dw = app.getIcon();

			label.setText(app.getName());
			check.setChecked(app.isSelected());
			check.setTag(app);

			label.setTag(app);

			icon.setImageDrawable(dw);

			check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v;
					App app = (App) cb.getTag();
					app.setSelected(cb.isChecked());
					// On untick all apps are scanned: with A and B ticked, unticking B keeps the
					// button red because A is still selected, and unticking A too turns it light
					// gray.
					if (!cb.isChecked()) {
						boolean isSel = false;
						for (int i = 0; i < appList.size(); i++) {
							App ap = appList.get(i);
							if (ap.selected == true)
								isSel = true;
						}
						if (isSel) {
							myButton.setBackgroundColor(Color.RED);

						} else {
							myButton.setBackgroundColor(Color.LTGRAY);
						}
					} else {
						myButton.setBackgroundColor(Color.RED);
					}

				}
			});

			label.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					TextView label = (TextView) v;

					App ap = (App) label.getTag();
					Intent itn = new Intent(AppManagement.this, AppInfo.class);
					Bundle extras = new Bundle();
					extras.putString("name", ap.getName());
					extras.putString("path", ap.getpath());
					extras.putString("vName", ap.getVersionName());
					// The int version code becomes a string so every extra is a string.
					extras.putString("vCode", ap.getVersionCode() + "");
					itn.putExtras(extras);
					startActivity(itn);
				}
			});
			return row;

		}

	}

	private void checkButtonClick() {
		myButton = (Button) findViewById(R.id.findSelected);
		myButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				StringBuffer responseText = new StringBuffer();

				ArrayList<App> appList = dataAdapter.appList;
				for (int i = 0; i < appList.size(); i++) {
					App app = appList.get(i);
					if (app.isSelected()) {
						Uri packageUri = Uri.fromParts("package", app.getpath(), null);
						Log.d("", packageUri.toString());
						Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
						// One uninstall screen is requested per ticked app, all with request code
						// 1, which onActivityResult checks; responseText only records whether any
						// app was ticked.
						startActivityForResult(intent, 1);
						responseText.append("\n" + app.getName() + " \t "
								+ app.getpath());
					}
				}
				if (responseText.length() == 0) {
					Toast.makeText(getApplicationContext(), "No one selected ",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				Toast.makeText(this, "Ok", Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled uninstall reloads the list from the package manager, which also
				// clears every tick.
				displayListView();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	protected void onDestroy() {
		super.onDestroy();

	}

}
