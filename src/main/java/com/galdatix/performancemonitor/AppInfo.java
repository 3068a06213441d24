/*
 * Fills four text views from the starting intent's string extras. getExtras() gives null when the
 * intent has no extras, and the first setText would then throw.
 */
package com.galdatix.performancemonitor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the details of the app tapped in AppManagement, passed as the extras name, path, vName
 * and vCode.
 */
public class AppInfo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);
		// vCode is read with getString, so the sender must put the version code as a String; an
		// int extra would read as null and leave the field blank.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.txtName)).setText(extras.getString("name"));
		((TextView) findViewById(R.id.txtPackage)).setText(extras.getString("path"));
		((TextView) findViewById(R.id.txtVName)).setText(extras.getString("vName"));
		((TextView) findViewById(R.id.txtVCode)).setText(extras.getString("vCode"));
	}
}
