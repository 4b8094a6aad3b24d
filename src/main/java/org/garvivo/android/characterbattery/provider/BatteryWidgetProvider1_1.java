/*
 * Big-size provider; it differs only in passing isBig true.
 */
package org.garvivo.android.characterbattery.provider;

public class BatteryWidgetProvider1_1 extends BatteryWidgetProvider {

	public BatteryWidgetProvider1_1() {
		super(true);
	}
}
