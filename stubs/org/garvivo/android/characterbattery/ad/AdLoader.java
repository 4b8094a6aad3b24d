/*
 * Stand-in for the ad service, which is an outside service and is not part of this project.
 * It shows no ad and contacts nothing; it only lets the screens that load an ad run.
 */
package org.garvivo.android.characterbattery.ad;

import android.app.Activity;

public class AdLoader {

	public AdLoader(Activity activity) {
	}

	public void load() {
	}
}
