/*
 * Renders battery widgets in two sizes from one base class. onUpdate and PREF_CHANGED both read
 * the sticky battery state and redraw through updateWidget. updateWidget combines the saved design
 * index with the percentage and wires the tap back to the design screen. Subclasses only fix
 * isBig.
 */
package org.garvivo.android.characterbattery.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import data.AppPreferences;
import data.WidgetItemProvider;

import org.garvivo.android.characterbattery.R;
import org.garvivo.android.characterbattery.activity.WidgetDesginActivity;

/**
 * Draws each widget with the design saved for its id and the battery level, on update and when
 * WidgetDesginActivity announces a new design with PREF_CHANGED. A tap opens WidgetDesginActivity
 * for that widget; isBig tells it which provider to announce the choice to.
 */
public abstract class BatteryWidgetProvider extends AppWidgetProvider {

	public static final String ACTION_PREF_CHANGED = "org.garvivo.android.characterbattery.action.PREF_CHANGED";

	private final boolean isBig;

	protected BatteryWidgetProvider(boolean isBig) {
		this.isBig = isBig;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// PREF_CHANGED names one widget, so only that id is redrawn; returning here keeps the
		// intent out of AppWidgetProvider's own dispatch.
		if(ACTION_PREF_CHANGED.equals(intent.getAction())) {
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			updateWidget(context, AppWidgetManager.getInstance(context), widgetId, readBatteryPercent(context));
			return;
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int batteryPercent = readBatteryPercent(context);
		for(int widgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, widgetId, batteryPercent);
		}
	}

	/**
	 * The percent is the level scaled to 100 with integer division: level 21 of scale 50 gives 42,
	 * and missing extras give 0 of 100, so 0.
	 */
	private static int readBatteryPercent(Context context) {
		// ACTION_BATTERY_CHANGED is sticky: registering no receiver returns its last value.
		Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level * 100 / scale;
	}

	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, int batteryPercent) {
		int item = AppPreferences.getInstance().getWidgetItem(widgetId);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_battery);
		views.setImageViewResource(R.id.ImageWidget, WidgetItemProvider.getInstance().getImageResource(item));
		views.setTextViewText(R.id.TextBattery, batteryPercent + "%");

		Intent designIntent = new Intent(context, WidgetDesginActivity.class);
		designIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		designIntent.putExtra("is_big", isBig);
		// The widget id as request code keeps each widget's PendingIntent distinct; with one
		// shared code, FLAG_UPDATE_CURRENT would rewrite the extras of every widget's tap intent
		// with the last one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, designIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.LayoutWidget, pendingIntent);

		// updateAppWidget replaces the widget's whole view, so the image, the text and the click
		// are all set on every call.
		appWidgetManager.updateAppWidget(widgetId, views);
	}
}
