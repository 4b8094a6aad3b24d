/*
 * Hands AppPreferences the context at process start, so later getInstance calls find it.
 */
package org.garvivo.android.characterbattery;

import android.app.Application;

import data.AppPreferences;

public class CharacterBatteryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppPreferences.init(this);
	}
}
