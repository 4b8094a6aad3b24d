/*
 * Small-size provider; it differs only in passing isBig false.
 */
package org.garvivo.android.characterbattery.provider;

public class BatteryWidgetProvider2_2 extends BatteryWidgetProvider {

	public BatteryWidgetProvider2_2() {
		super(false);
	}
}
