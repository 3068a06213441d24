/*
 * Holds one row of the installed-app list: the constructor sets package, label and checked state,
 * and the version and icon are filled in afterwards through the setters.
 */
package com.galdatix.performancemonitor;

import android.graphics.drawable.Drawable;

/**
 * An installed app in AppManagement's list: its package (path), label, version and icon, and
 * whether its row is checked.
 */
public class App {
	String path;
	String name;
	boolean selected;
	/**
	 * versionName and versionCode stay null and 0 until their setters run, because the constructor
	 * leaves them unset.
	 */
	String versionName;
	int versionCode;
	Drawable icon;

	App(String path, String name, boolean selected) {
		this.path = path;
		this.name = name;
		this.selected = selected;
	}

	String getpath() {return path;}
	String getName() {return name;}
	boolean isSelected() {return selected;}
	void setSelected(boolean selected) {this.selected = selected;}
	String getVersionName() {return versionName;}
	void setVersionName(String versionName) {this.versionName = versionName;}
	int getVersionCode() {return versionCode;}
	void setVersionCode(int versionCode) {this.versionCode = versionCode;}
	Drawable getIcon() {return icon;}
	void setIcon(Drawable icon) {this.icon = icon;}
}
